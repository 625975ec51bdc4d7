/*
 * Tests of BubbleMenuActivity after amy has logged in. Through the page's JavaScript interface the
 * tests show toasts, copy a trimmed card id, submit game tasks, return to the game and switch
 * accounts. The back key first walks the web view's history and only then closes the menu.
 * openMenu signs amy in, lets the saved-session login run, then builds the menu activity and
 * returns its web view.
 */
package com.caldavel.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.caldavel.sdk.GameTestBase;
import com.caldavel.sdk.QPApi;
import com.caldavel.sdk.dialog.NewLoginDailog;
import com.caldavel.sdk.floatManager.MyFloatManager;
import com.caldavel.sdk.utils.MCrypt;
import com.caldavel.sdk.utils.ResourceUtils;
import com.caldavel.sdk.utils.SaveUser;
import com.zalrilin.sstx.qipa2.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BubbleMenuActivityTest extends GameTestBase {
	private String[] amy;
	private MainActivity game;
	private BubbleMenuActivity menu;

	/** amy logged in, then her bubble menu opened: the page's web view. */
	private WebView openMenu() throws Exception {
		amy = signIn("amy", "pw1");
		game = startGame();
		game.Login();
		// 3.5 s covers the delayed token login of a saved session, so amy is logged in before the
		// menu opens.
		pass(3500);
		menu = Robolectric.buildActivity(BubbleMenuActivity.class).setup().get();
		return (WebView) menu.findViewById(ResourceUtils.getId("wv_bubble"));
	}

	@Test
	public void theMenuPageCallsReachTheGameAndTheServer() throws Exception {
		WebView web = openMenu();
		assertEquals("https://passport.sdk-portal.example/bubble/index?token=" + amy[1] + "&gameid=1146",
				shadowOf(web).getLastLoadedUrl());
		// The interface is registered on the web view under the name qpsdk, the name the page
		// script calls it by.
		BubbleMenuActivity.javaScriptInterface js = (BubbleMenuActivity.javaScriptInterface) shadowOf(web).getJavascriptInterface("qpsdk");

		js.onToast("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		// Surrounding spaces are trimmed before the text goes on the clipboard.
		js.CopyCardId(" CARD-1 ");
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("CARD-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// the days task: the page's submission is the first, so the server calls a second one done
		js.startGameTask("2");
		pass(500);
		// The game time is encrypted with MCrypt, as the SDK sends it. The reply doubles as the
		// assertion message so a failure shows the server's answer.
		String answer = call("/api/task", "token=" + amy[1] + "&mid=2&gametime=" + MCrypt.getInstance().encrypt("0"));
		assertTrue(answer, answer.contains("\"code\":\"4\""));
		js.startGameTask("1");
		pass(500);
		// Submitting task 1 sets mGMType, which GameTestBase resets after each test.
		assertTrue(com.caldavel.sdk.utils.SubmiteTaskUtil.mGMType);

		// back2Game finishes the menu and restores play mode, after which the bubble returns
		// within 600 ms.
		js.back2Game();
		assertTrue(menu.isFinishing());
		assertTrue(QPApi.is_play_game);
		pass(600);
		assertNotNull(MyFloatManager.smallWindow);
	}

	@Test
	public void backGoesBackThroughThePageThenClosesTheMenu() throws Exception {
		WebView web = openMenu();
		String home = shadowOf(web).getLastLoadedUrl();
		String gift = "https://passport.sdk-portal.example/bubble/gift?id=3";
		// The page's client handles the link itself and loads it into the same web view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, gift);
		assertEquals(gift, web.getUrl());
		shadowOf(web).pushEntryToHistory(home); // the history a web view keeps
		shadowOf(web).pushEntryToHistory(gift);
		// The first back returns to the home page without finishing, a non-back key is ignored,
		// and a back with no earlier page finishes the menu.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home, web.getUrl());
		assertFalse(menu.isFinishing());
		menu.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(menu.isFinishing());
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void switchingAccountLogsOutAndOpensANewLoginAndThePageCanLogIn() throws Exception {
		WebView web = openMenu();
		BubbleMenuActivity.javaScriptInterface js = (BubbleMenuActivity.javaScriptInterface) shadowOf(web).getJavascriptInterface("qpsdk");

		// dis_login takes the uid: it clears the saved current id, opens a fresh login dialog and
		// closes the menu.
		js.dis_login(amy[0]);
		assertEquals("", SaveUser.select_id(game));
		assertTrue(NewLoginDailog.dailog instanceof NewLoginDailog);
		assertTrue(NewLoginDailog.dailog.isShowing());
		assertTrue(menu.isFinishing());

		// The page's login(name, password, token, uid) saves bob as the current account, dismisses
		// the login dialog and reports ON_LOGIN to Unity with his token and uid.
		js.login("bob", "pw2", "tok-bob", "10009");
		assertEquals("10009", SaveUser.select_id(game));
		assertFalse(NewLoginDailog.dailog.isShowing());
		assertTrue(lastUnity(), lastUnity().startsWith("SDKManager.ON_LOGIN(r=qipa2&token=tok-bob&uid=10009&username=bob&"));
	}
}
