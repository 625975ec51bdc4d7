/*
 * Tests of the login dialog against the local passport server: name and password login, validation
 * toasts, registration, automatic token login of a saved session after a delay, a stale token,
 * switching account, picking and deleting saved accounts, and the forget-password page. Each test
 * starts the game and calls Login to get the dialog, drives its views by resource id name, and
 * uses pass to wait for the network call and the posted UI update. Results are judged by the
 * ON_LOGIN message recorded for Unity, the saved account data and which dialog is showing.
 */
package com.caldavel.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldavel.sdk.GameTestBase;
import com.caldavel.sdk.QPApi;
import com.caldavel.sdk.share.Current;
import com.caldavel.sdk.utils.DESUtils;
import com.caldavel.sdk.utils.ResourceUtils;
import com.caldavel.sdk.utils.SaveUser;
import com.unity3d.player.UnityPlayer;
import com.zalrilin.sstx.qipa2.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewLoginDailogTest extends GameTestBase {
	/**
	 * Resource id names of the form's fields and button, resolved through ResourceUtils in view().
	 */
	private static final String NAME = "qp_layout_login_log_name_and_pass_username_textview";
	private static final String PASS = "qp_layout_login_log_name_and_pass_password_editText";
	private static final String LOGIN = "qp_layout_login_log_name_and_pass_button";
	private static final String FORM = "qp_layout_login_log_name_and_pass";

	private MainActivity game;

	private Dialog login() {
		game = startGame();
		game.Login();
		// The newest dialog is the one Login has just opened.
		return dialog();
	}

	private static void type(Dialog dialog, String id, String text) {
		((EditText) view(dialog, id)).setText(text);
	}

	private static String text(Dialog dialog, String id) {
		return ((TextView) view(dialog, id)).getText().toString();
	}

	@Test
	public void nameAndPasswordLogInSaveTheAccountAndOfferToBindAMobile() throws Exception {
		call("/api/register?username=amy&password=pw1", null);
		Dialog form = login();
		type(form, NAME, "amy");
		type(form, PASS, "pw1");
		view(form, LOGIN).performClick();
		pass(3500);
		// The token must be 32 lowercase hex characters. amy is the first account on a fresh
		// server, so her uid is 10001, and bob becomes 10002 in the register test.
		assertTrue(lastUnity(), lastUnity().matches("SDKManager.ON_LOGIN\\(r=qipa2&token=[0-9a-f]{32}&uid=10001&username=amy&.*"));
		assertTrue(QPApi.is_play_game);
		assertEquals("10001", SaveUser.select_id(game));
		// The preference file is SHARE_NAME followed by 1, and the key is the uid followed by
		// USER_NAME. The stored name must differ from the plain text, yet DESUtils.reencrypt turns
		// it back into amy.
		String stored = game.getSharedPreferences(SaveUser.SHARE_NAME + 1, 0).getString("10001USER_NAME", "");
		assertFalse(stored.equals("amy"));
		assertEquals("amy", DESUtils.reencrypt(stored));
		assertEquals("amy", DESUtils.reencrypt(Current.getUser(game)));

		// After login, a notice naming the account offers to bind a mobile; accepting opens a web
		// dialog whose address carries the saved token.
		Dialog notice = dialog();
		assertTrue(text(notice, "qp_simple_dialog_message").contains("amy"));
		view(notice, "qp_simple_dialog_positive").performClick();
		String url = shadowOf((WebView) view(dialog(), "qp_web_dialog_webView")).getLastLoadedUrl();
		String token = SaveUser.select_user_token(game, "10001");
		assertEquals("https://passport.sdk.example/bubble/bindmobile?token=" + token + "&platformId=1&", url);
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreToastedAndTheFormStays() throws Exception {
		call("/api/register?username=amy&password=pw1", null);
		Dialog form = login();
		// The checks run in order: an empty name first, then an empty password, then the server's
		// answer.
		view(form, LOGIN).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(form, NAME, "amy");
		view(form, LOGIN).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(form, PASS, "wrong");
		view(form, LOGIN).performClick();
		pass(3500);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// On a wrong password the form stays visible and nothing is sent to Unity.
		assertEquals(View.VISIBLE, view(form, FORM).getVisibility());
		assertTrue(form.isShowing());
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void registerCreatesTheAccountAndLogsItInAndATakenNameIsToasted() throws Exception {
		call("/api/register?username=amy&password=pw1", null);
		Dialog form = login();
		view(form, "qp_layout_login_log_name_and_pass_register").performClick();
		// Idling lets the posted register dialog open before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog register = dialog();
		assertTrue(register instanceof RegisterDailog);
		type(register, "qp_register_username", "amy");
		type(register, "qp_register_password", "pw2");
		view(register, "qp_register_button").performClick();
		pass(500);
		// A taken name only toasts, and the register dialog stays open for another try.
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());

		type(register, "qp_register_username", "bob");
		view(register, "qp_register_button").performClick();
		// bob registers and is logged in, the dialog closes, and he becomes the second account.
		pass(4000);
		assertFalse(register.isShowing());
		assertTrue(lastUnity(), lastUnity().contains("&uid=10002&username=bob&"));
	}

	@Test
	public void aSavedSessionLogsInByItsTokenAfterThreeSeconds() throws Exception {
		String[] amy = signIn("amy", "pw1");
		Dialog panel = login();
		// A saved session opens a panel naming the account instead of the form.
		assertEquals("amy", text(panel, "qp_layout_login_loging_name"));
		// Nothing has been sent at 2.5 s; by 3.5 s the token login has reported to Unity, with
		// createtime and activitetime written as null.
		pass(2500);
		assertTrue(UnityPlayer.messages.isEmpty());
		pass(1000);
		assertEquals("SDKManager.ON_LOGIN(r=qipa2&token=" + amy[1] + "&uid=10001&username=amy&nicename=amy"
				+ "&createtime=null&activitetime=null)", lastUnity());
	}

	@Test
	public void anUnknownTokenShowsTheServersMessageAndTheForm() throws Exception {
		signIn("amy", "pw1");
		// Replaces the saved token for uid 10001 with one the server does not know.
		SaveUser.insert_user("amy", "pw1", "stale", "10001", app);
		Dialog panel = login();
		pass(3500);
		// The server's rejection is toasted and the form returns with the name filled in.
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(panel, FORM).getVisibility());
		assertEquals("amy", text(panel, NAME));
	}

	@Test
	public void switchAccountStopsTheSessionLoginAndKeepsItsToken() throws Exception {
		String[] amy = signIn("amy", "pw1");
		Dialog panel = login();
		// Switching account cancels the pending token login, so nothing is sent even after 3.5 s.
		view(panel, "qp_layout_login_loging_replace").performClick();
		pass(3500);
		assertTrue(UnityPlayer.messages.isEmpty());
		assertEquals(View.VISIBLE, view(panel, FORM).getVisibility());
		// The password field shows eight zeros rather than the password, and logging in from it
		// uses the kept token, so Unity gets amy's original token.
		assertEquals("00000000", text(panel, PASS));
		view(panel, LOGIN).performClick();
		pass(3500);
		assertTrue(lastUnity().contains("token=" + amy[1]));
	}

	@Test
	public void theFormOffersTheFirstSavedAccountAndLogsItInByToken() throws Exception {
		String[] amy = signIn("amy", "pw1");
		signIn("bob", "pw2");
		// With every account marked logged out and no current user, Login opens the form instead
		// of the session panel.
		SaveUser.set_all_dis_login(app);
		Current.deletCurrentUser(app);
		Dialog form = login();
		// The first saved account, amy, fills the form.
		assertEquals("amy", text(form, NAME));
		assertEquals("00000000", text(form, PASS));
		view(form, LOGIN).performClick();
		pass(3500);
		assertTrue(lastUnity(), lastUnity().contains("token=" + amy[1] + "&uid=10001&username=amy"));
	}

	@Test
	public void theSavedAccountsListPicksAndDeletes() throws Exception {
		signIn("amy", "pw1");
		String[] bob = signIn("bob", "pw2");
		SaveUser.set_all_dis_login(app);
		Current.deletCurrentUser(app);
		Dialog form = login();
		ListView list = (ListView) view(form, "qp_layout_login_lv");
		// The more button shows the saved accounts list; idling lets it lay out its two rows.
		view(form, "qp_layout_login_more").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getChildCount());
		// Deleting the first row, amy, leaves one entry. After layout the remaining row is bob,
		// and tapping his name fills the form and hides the list.
		list.getChildAt(0).findViewById(ResourceUtils.getId("new_login_dailog_item_delete")).performClick();
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(ResourceUtils.getId("new_login_dailog_item_name")).performClick();
		assertEquals("bob", text(form, NAME));
		assertEquals(View.GONE, list.getVisibility());
		view(form, LOGIN).performClick();
		pass(3500);
		assertTrue(lastUnity(), lastUnity().contains("token=" + bob[1] + "&uid=10002&username=bob"));
	}

	@Test
	public void forgetPasswordOpensItsPageAndALaterLoginReplacesTheForm() {
		Dialog form = login();
		// Forget password opens a web dialog on its page.
		view(form, "qp_layout_login_log_name_and_pass_forget_pwd_textView").performClick();
		assertEquals("http://passport.sdk.example/bubble/forgetpwd?platformId=1&",
				shadowOf((WebView) view(dialog(), "qp_web_dialog_webView")).getLastLoadedUrl());
		// A second Login opens a new login dialog and dismisses the old form.
		game.Login();
		assertTrue(dialog() instanceof NewLoginDailog);
		assertFalse(form.isShowing());
	}
}
