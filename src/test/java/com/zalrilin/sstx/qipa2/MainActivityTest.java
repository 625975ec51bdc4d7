/*
 * Drives the Unity-facing MainActivity through the SDK against the GameTestBase server. It covers
 * login, logout, the user centre and pay pages opened in WebActivity, the page's qpsdk JavaScript
 * interface, exit, role reports and the floating window. What the game receives is read from
 * UnityPlayer.messages through lastUnity, and server effects are read through call and
 * server.role. Most tests start from loggedInGame, which saves amy, starts the game, calls Login
 * and waits for ON_LOGIN.
 */
package com.zalrilin.sstx.qipa2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.caldavel.sdk.GameTestBase;
import com.caldavel.sdk.QPApi;
import com.caldavel.sdk.activity.WebActivity;
import com.caldavel.sdk.floatManager.MyFloatManager;
import com.caldavel.sdk.share.Conf;
import com.caldavel.sdk.share.Info;
import com.caldavel.sdk.utils.GameBoxUtil;
import com.caldavel.sdk.utils.MD5;
import com.caldavel.sdk.utils.ResourceUtils;
import com.caldavel.sdk.utils.SaveUser;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends GameTestBase {
	/**
	 * A role in the JSON shape that CreateRole and UpdatePlayerInfo take. Pay's roleName,
	 * serverName and serverId come from it.
	 */
	private static final String ROLE = "{\"roleName\":\"Amy\",\"roleLevel\":\"1\",\"zoneId\":\"7\",\"zoneName\":\"S7\"}";

	/** The game as its player has it: amy saved and logged in again by her token. */
	private MainActivity loggedInGame() throws Exception {
		signIn("amy", "pw1");
		MainActivity game = startGame();
		game.Login();
		// Login reaches the server after startGame, hence the 3500 wait before ON_LOGIN is
		// checked.
		pass(3500);
		assertTrue(lastUnity().startsWith("SDKManager.ON_LOGIN"));
		return game;
	}

	private static WebActivity openedPage(MainActivity game) {
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric records starts without running them, so the page is built here from the
		// intent the game fired.
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	private static WebView webView(WebActivity page) {
		return (WebView) page.findViewById(ResourceUtils.getId("qp_web_main_webView"));
	}

	@Test
	public void startReadsTheManifestAndCreatesTheSdk() {
		MainActivity game = startGame();
		assertEquals("cp_private_key", MainActivity.CP_PRIVATE_KEY);
		assertSame(game, QPApi.mContext);
		assertEquals("1146", QPApi.cpGameId);
		assertEquals(1, GameBoxUtil.platformId);
		assertEquals("SM1", GameBoxUtil.curstomId);
	}

	@Test
	public void initTellsUnityBothFlags() {
		startGame().Init();
		assertTrue(UnityPlayer.messages.contains("SDKManager.CheckLoginOut(true)"));
		assertTrue(UnityPlayer.messages.contains("SDKManager.CheckShowCenter(true)"));
	}

	@Test
	public void loginOutLogsOutAndTellsUnity() throws Exception {
		MainActivity game = loggedInGame();
		game.LoginOut();
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertEquals("SDKManager.ON_LOGOUT(null)", lastUnity());
		// Logout also clears the current saved id and the playing flag.
		assertEquals("", SaveUser.select_id(game));
		assertFalse(QPApi.is_play_game);
	}

	@Test
	public void nobodyLoggedInIsRefusedLogoutCentreAndPay() {
		MainActivity game = startGame();
		game.LoginOut();
		assertEquals("当前没有登录的用户", ShadowToast.getTextOfLatestToast());
		game.ShowCenter();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// The argument is price, order and product separated by spaces. Refused like the other
		// two, it makes three toasts, with no page started and nothing sent to Unity.
		game.Pay("6 A1 gold");
		assertEquals(3, ShadowToast.shownToastCount());
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void showCenterOpensTheUserCentreAndItsPageCallsWork() throws Exception {
		MainActivity game = loggedInGame();
		String token = SaveUser.select_user_token(game, "10001");
		game.ShowCenter();
		WebActivity page = openedPage(game);
		String url = shadowOf(webView(page)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/bubble/ucenter?"));
		// The centre page loads from the test server's /bubble/ucenter with the saved token and
		// uid 10001 in its query.
		assertTrue(url, url.contains("token=" + token) && url.contains("uid=10001"));
		// a link of its own site stays in the page; another site opens in the browser, without qpsdk
		WebView web = webView(page);
		// Calling the client directly stands for a tapped link. A same-site URL becomes the last
		// loaded one; an outside URL leaves that unchanged and starts a browser intent.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:" + server.port() + "/bubble/gift");
		assertEquals("http://127.0.0.1:" + server.port() + "/bubble/gift", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/x");
		assertEquals("http://127.0.0.1:" + server.port() + "/bubble/gift", shadowOf(web).getLastLoadedUrl());
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://elsewhere.example/x", browser.getDataString());
		WebActivity.JavascriptInterface js = (WebActivity.JavascriptInterface) shadowOf(webView(page)).getJavascriptInterface("qpsdk");

		js.showDialog("欢迎");
		Dialog shown = dialog();
		assertTrue(shown.isShowing());
		view(shown, "qp_simple_dialog_positive").performClick();
		assertFalse(shown.isShowing());
		// onAutoLoginChange(true) switches the shared auto-login setting on. onAccountChange with
		// the robot's name first clears the robot added just before.
		js.onAutoLoginChange(true);
		assertTrue(Conf.getBoolean(page, Conf.KEY_AUTO_LOGIN));
		Info.addRobot(page, "robot", "t1");
		js.onAccountChange("robot", "amy");
		assertEquals("", Info.getRobotUser(page));

		js.logout("10001", "amy");
		// Idling the looper runs work posted to the main thread before ON_LOGOUT is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SDKManager.ON_LOGOUT(null)", lastUnity());
		assertEquals("", SaveUser.select_id(game));
		assertTrue(page.isFinishing());
	}

	@Test
	public void payOpensThePayPageSignedAndItsErrorIsToasted() throws Exception {
		MainActivity game = loggedInGame();
		game.CreateRole(ROLE);
		// Pay appends the epoch seconds to ext as "gold|" plus seconds. before bounds that stamp
		// to within two seconds of the call.
		long before = System.currentTimeMillis() / 1000;
		game.Pay("6.5 A1 gold");
		WebActivity page = openedPage(game);
		Bundle params = page.params;
		assertEquals(6.5f, params.getFloat("price"), 0);
		String ext = params.getString("ext");
		long seconds = Long.parseLong(ext.substring("gold|".length()));
		assertTrue(ext, ext.startsWith("gold|") && seconds >= before && seconds <= before + 2);
		assertEquals("Amy", params.getString("roleName"));
		assertEquals("S7", params.getString("serverName"));
		assertEquals("7", params.getString("serverId"));
		// sign is the MD5 of game id, ext and private key concatenated, for example "1146" +
		// "gold|…" + "cp_private_key".
		assertEquals(MD5.String2MD5Method1("1146" + ext + "cp_private_key"), params.getString("sign"));
		assertTrue(shadowOf(webView(page)).getLastLoadedUrl().contains("/bubble/pay?"));

		WebActivity.JavascriptInterface js = (WebActivity.JavascriptInterface) shadowOf(webView(page)).getJavascriptInterface("qpsdk");
		// The error is toasted as 支付失败 info=<order> error=<message> once the main looper runs.
		js.onPaymentError(1, "余额不足", "A1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("支付失败 info=A1 error=余额不足", ShadowToast.getTextOfLatestToast());
		js.back2Game();
		assertTrue(page.isFinishing());
	}

	@Test
	public void exitCancelKeepsTheGameAndConfirmReportsTheSignedSessionEnd() throws Exception {
		MainActivity game = loggedInGame();
		String token = SaveUser.select_user_token(game, "10001");
		game.CreateRole(ROLE);
		game.Exit();
		Dialog exit = dialog();
		view(exit, "out_game_cancel").performClick();
		assertFalse(exit.isShowing());
		assertFalse(game.isFinishing());

		// The second Exit shows the same dialog object again after the first was cancelled.
		game.Exit();
		assertTrue(exit.isShowing());
		view(exit, "out_game_confirm").performClick();
		assertTrue(game.isFinishing());
		assertFalse(QPApi.is_play_game);
		// The wait lets the session-end report reach the server, after which the old token gets
		// 401 from /api/info.
		pass(500);
		// the stand-in took the sign and ended the session
		assertTrue(call("/api/info?token=" + token, null).contains("\"code\":401"));
	}

	@Test
	public void roleChangesReachTheServer() throws Exception {
		String uid = signIn("amy", "pw1")[0];
		MainActivity game = startGame();
		game.CreateRole(ROLE);
		pass(500);
		// Each change travels to the server in the background, so pass(500) comes before reading
		// the role kept for the uid. The stored level goes from 1 to 5 after UpdateLevel(5). The
		// replaced JSON then gives role name Bob with level 1.
		assertEquals("zone_id=7 zone_name=S7 role_name=Amy role_level=1", server.role(uid));
		game.UpdateLevel(5);
		pass(500);
		assertEquals("zone_id=7 zone_name=S7 role_name=Amy role_level=5", server.role(uid));
		game.UpdatePlayerInfo(ROLE.replace("Amy", "Bob"));
		pass(500);
		assertEquals("zone_id=7 zone_name=S7 role_name=Bob role_level=1", server.role(uid));
	}

	@Test
	public void onDestroyLetsTheBubbleGo() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Setting is_play_game and waiting lets the float manager show its small window. destroy
		// must remove it, and a further wait must not bring it back.
		QPApi.is_play_game = true;
		pass(600);
		assertNotNull(MyFloatManager.smallWindow);
		controller.pause().stop().destroy();
		assertNull(MyFloatManager.smallWindow);
		pass(600);
		assertNull(MyFloatManager.smallWindow);
	}
}
