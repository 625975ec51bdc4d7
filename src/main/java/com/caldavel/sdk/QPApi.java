/*
 * Connects the game to the SDK. newInstance stores the activity, game id, key and channel in
 * static fields, then starts a loop that shows or hides the floating bubble every 500 ms according
 * to is_play_game. Login goes through a dialog whose wrapped listener flips that flag. The member
 * center and payment open WebActivity with the saved user's token and register local broadcast
 * receivers for the page's results. Because the state is static, newInstance must run before any
 * other method, and onDestroy stops the loop and drops the receivers.
 */
package com.caldavel.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.caldavel.sdk.activity.WebActivity;
import com.caldavel.sdk.api.InfoApi;
import com.caldavel.sdk.api.LoginApi;
import com.caldavel.sdk.dialog.NewLoginDailog;
import com.caldavel.sdk.floatManager.MyFloatManager;
import com.caldavel.sdk.net.AsyncHttpResponseHandler;
import com.caldavel.sdk.share.Current;
import com.caldavel.sdk.utils.GameBoxUtil;
import com.caldavel.sdk.utils.MD5;
import com.caldavel.sdk.utils.OutGame;
import com.caldavel.sdk.utils.SaveUser;
import com.caldavel.sdk.view.OutGameDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 入口：登录、注销、会员中心、支付、退出游戏、角色信息与悬浮球
 */
public class QPApi {
	public static Context mContext;
	public static String cpGameId;
	/** 游戏进行中：悬浮球显示；否则隐藏 */
	public static boolean is_play_game = false;
	private static String privateKey;
	private static String channel;
	private static final int WATCH_INTERVAL = 500;

	/**
	 * Handler() binds to the looper of the thread that constructs QPApi, so newInstance must be
	 * called on a thread that has one, such as the main thread.
	 */
	private Handler handler = new Handler();
	/**
	 * The receivers are kept so that a later registration of the same kind replaces the earlier
	 * one instead of stacking.
	 */
	private LocalBroadcastManager lbm;
	private BroadcastReceiver logoutReceiver;
	private BroadcastReceiver payReceiver;

	// 悬浮球随 is_play_game 显示或隐藏
	private Runnable watch = new Runnable() {
		@Override
		public void run() {
			if (is_play_game) {
				MyFloatManager.createFloatBubbleWindow(mContext);
			} else {
				MyFloatManager.removeFloatBubbleWindow(mContext);
			}
			// The runnable reposts itself, so the loop runs until onDestroy removes it. Repeated
			// create or remove calls do nothing, because MyFloatManager returns early when the
			// bubble state already matches.
			handler.postDelayed(this, WATCH_INTERVAL);
		}
	};

	public static QPApi newInstance(Activity activity, int gameId, String privateKey, String channel) {
		mContext = activity;
		// The id is kept as text because it goes into the pay parameters and the signature string.
		cpGameId = gameId + "";
		QPApi.privateKey = privateKey;
		QPApi.channel = channel;
		GameBoxUtil.checkGameBox(activity);
		SaveUser.initialize(activity);
		QPApi qpApi = new QPApi();
		qpApi.lbm = LocalBroadcastManager.getInstance(activity);
		// The first check runs on the next turn of the looper, not inside this call.
		qpApi.handler.post(qpApi.watch);
		return qpApi;
	}

	public void openLoginDialog(final CallbackListener callbackListener) {
		// The wrapper sets is_play_game on login success and clears it on logout success, so the
		// bubble follows within one watch tick. Payment and open callbacks are not forwarded, so
		// they reach only the base logger.
		NewLoginDailog.set_callbackListener(new CallbackListener(mContext) {
			@Override
			public void onLoginSuccess(Bundle bundle) {
				is_play_game = true;
				callbackListener.onLoginSuccess(bundle);
			}

			@Override
			public void onLoginError(QPError error) {
				callbackListener.onLoginError(error);
			}

			@Override
			public void onLogoutSuccess() {
				is_play_game = false;
				callbackListener.onLogoutSuccess();
			}

			@Override
			public void onInfoError(QPError error) {
				callbackListener.onInfoError(error);
			}

			@Override
			public void onError(Throwable throwable) {
				callbackListener.onError(throwable);
			}
		});
		new NewLoginDailog(mContext).show();
	}

	public void logout(CallbackListener callbackListener) {
		// An empty saved id means no one is logged in, so the method reports 401 without touching
		// storage.
		if ("".equals(SaveUser.select_id(mContext))) {
			callbackListener.onLogoutError(new QPError(401, "当前没有登录的用户"));
			return;
		}
		SaveUser.set_all_dis_login(mContext);
		Current.deletCurrentUser(mContext);
		// The flag is cleared and the bubble removed at once, rather than waiting up to 500 ms for
		// the watch tick.
		is_play_game = false;
		MyFloatManager.removeFloatBubbleWindow(mContext);
		callbackListener.onLogoutSuccess();
	}

	public void openUcenterActivity(final CallbackListener callbackListener) {
		String uid = SaveUser.select_id(mContext);
		if ("".equals(uid)) {
			callbackListener.onOpenError(new QPError(401, "请先登录"));
			return;
		}
		Bundle params = new Bundle();
		params.putString("token", SaveUser.select_user_token(mContext, uid));
		params.putString("uid", uid);
		params.putInt("platformId", GameBoxUtil.platformId);
		// Opening the center again replaces this receiver, so only the latest callbackListener
		// hears ACTION_LOGOUT.
		logoutReceiver = register(logoutReceiver, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String uid = intent.getStringExtra("uid");
				// The token is looked up for the uid carried by the broadcast, not for the uid
				// read when the page opened.
				callbackListener.onLogout(uid, SaveUser.select_user_token(mContext, uid));
			}
		}, "com.caldavel.sdk.ACTION_LOGOUT");
		openWeb("/bubble/ucenter?", params);
	}

	public void openPayActivity(Bundle params, final CallbackListener callbackListener) {
		String uid = SaveUser.select_id(mContext);
		if ("".equals(uid)) {
			callbackListener.onOpenError(new QPError(401, "请先登录"));
			return;
		}
		// Token, game id and sign are written into the caller's Bundle itself, overwriting any
		// keys of the same name.
		params.putString("token", SaveUser.select_user_token(mContext, uid));
		params.putString("game_id", cpGameId);
		// 签名: 游戏id + 自定义参数 + 私钥
		params.putString("sign", MD5.String2MD5Method1(cpGameId + params.getString("ext") + privateKey));
		// One receiver listens for both actions. Any action other than success is reported as an
		// error, and a missing code extra becomes 0.
		payReceiver = register(payReceiver, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String orderNo = intent.getStringExtra("orderNo");
				if ("com.caldavel.sdk.ACTION_PAY_SUCCESS".equals(intent.getAction())) {
					callbackListener.onPaymentSuccess(orderNo);
				} else {
					callbackListener.onPaymentError(new QPError(intent.getIntExtra("code", 0),
							intent.getStringExtra("message")), orderNo);
				}
			}
		}, "com.caldavel.sdk.ACTION_PAY_SUCCESS", "com.caldavel.sdk.ACTION_PAY_ERROR");
		openWeb("/bubble/pay?", params);
	}

	public void out_game(OutGame outGame, String serviceId) {
		OutGameDialog.initialize(mContext, outGame, serviceId);
	}

	public void setGameInfo(String gameId, String zoneId, String zoneName, String roleName,
			String roleLevel) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("game_id", gameId);
		map.put("zone_id", zoneId);
		map.put("zone_name", zoneName);
		map.put("role_name", roleName);
		map.put("role_level", roleLevel);
		map.put("token", SaveUser.select_user_token(mContext, SaveUser.select_id(mContext)));
		// The plain handler only logs the answer, so the game never learns whether the info was
		// accepted.
		new InfoApi().qpPostGameInfo(new AsyncHttpResponseHandler(), map);
	}

	public void onDestroy() {
		handler.removeCallbacks(watch);
		MyFloatManager.removeFloatBubbleWindow(mContext);
		// Passing null unregisters the old receiver, registers nothing, and returns null to clear
		// the field.
		logoutReceiver = register(logoutReceiver, null);
		payReceiver = register(payReceiver, null);
	}

	// 替换之前注册的同类接收者
	private BroadcastReceiver register(BroadcastReceiver old, BroadcastReceiver receiver,
			String... actions) {
		// The previous receiver is unregistered first, so each kind has at most one receiver
		// registered at a time.
		if (old != null) {
			lbm.unregisterReceiver(old);
		}
		if (receiver != null) {
			IntentFilter filter = new IntentFilter();
			for (String action : actions) {
				filter.addAction(action);
			}
			lbm.registerReceiver(receiver, filter);
		}
		return receiver;
	}

	private void openWeb(String page, Bundle params) {
		Intent intent = new Intent(mContext, WebActivity.class);
		// host() is read on every call, so a qpsdk.host set before opening a page takes effect for
		// that page.
		intent.putExtra("qp_sdk_web_url", LoginApi.host() + page);
		intent.putExtra("qp_sdk_web_url_params", params);
		mContext.startActivity(intent);
	}
}
