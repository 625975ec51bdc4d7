/*
 * Bridges a Unity game to the QPApi SDK. onCreate reads the channel and key from manifest
 * meta-data and creates the qpApi instance that every other method uses. The overrides called from
 * the game forward login, logout, the user center, payment, role info and exit to that instance.
 * Login and logout results return to the game through U3DInterface.SendMessage, while errors
 * appear as toasts. Zone and role values come from fields kept by the parent activity.
 */
package com.zalrilin.sstx.qipa2;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.caldavel.sdk.CallbackListener;
import com.caldavel.sdk.QPApi;
import com.caldavel.sdk.QPError;
import com.caldavel.sdk.utils.OutGame;
import com.caldavel.sdk.utils.ResourceUtils;
import com.unity3d.player.UnityPlayer;
import com.zalrilin.lyss.qipa.OPActivity;
import com.zhwq.sstx.CommonActivityWithJPush;
import com.zhwq.sstx.MessageType;
import com.zhwq.sstx.U3DInterface;

public class MainActivity extends CommonActivityWithJPush {
	private QPApi qpApi;

	/**
	 * Both values stay empty until onCreate reads them from manifest meta-data.
	 */
	private String QP_CHANNEL = "";
	public static final int CP_GAME_ID = 1146;
	public static String CP_PRIVATE_KEY = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("lylx", "初始化开始");
		// The activity and resource package are registered before QPApi is created, so SDK views
		// looked up by resource name resolve in that package.
		OPActivity.setContext(this);
		QP_CHANNEL = getManifestMeta(this, "QP_CHANNEL");
		CP_PRIVATE_KEY = getManifestMeta(this, "CP_PRIVATE_KEY");
		ResourceUtils.setPackageName("com.zalrilin.lyss.qipa");
		// Other methods call qpApi without a null check, so they rely on onCreate having run
		// first.
		qpApi = QPApi.newInstance(this, CP_GAME_ID, CP_PRIVATE_KEY,
				QP_CHANNEL);
		Log.e("lylx", "初始化结束");
		Log.e("lylx", "QP_CHANNEL=" + QP_CHANNEL);

	}

	@Override
	public void Init() {
		super.Init();
		// Passing "true" to both checks tells the game that logout and the user center are
		// available.
		U3DInterface.Call("CheckLoginOut", "true");
		U3DInterface.Call("CheckShowCenter", "true");
	}

	@Override
	public void LoginOut() {
		super.LoginOut();
		qpApi.logout(new CallbackListener() {
			// 注销成功后调用
			@Override
			public void onLogoutSuccess() {
				super.onLogoutSuccess();
				Toast.makeText(MainActivity.this, "注销成功", Toast.LENGTH_SHORT)
						.show();
				// Only a successful logout tells the game, with ON_LOGOUT and no payload. A
				// failure just shows a toast.
				U3DInterface.SendMessage(MessageType.ON_LOGOUT, null);
			}

			// 注销失败后调用
			@Override
			public void onLogoutError(QPError error) {
				super.onLogoutError(error);
				Toast.makeText(MainActivity.this, error.getMErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}

			// 发生错误时调用
			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
			}
		});
	}

	@Override
	public void ShowCenter() {
		super.ShowCenter();
		// A logout from inside the user center sends the same ON_LOGOUT message as LoginOut.
		qpApi.openUcenterActivity(new CallbackListener(this) {
			// 注销成功后调用
			@Override
			public void onLogout(String uid, String token) {
				super.onLogout(uid, token);
				U3DInterface.SendMessage(MessageType.ON_LOGOUT, null);
			}

			// 打开会员中心失败时调用
			@Override
			public void onOpenError(QPError error) {
				super.onOpenError(error);
				Toast.makeText(MainActivity.this, error.getMErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}

			// 发生错误时调用
			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
			}
		});
	}

	@Override
	public void Pay(String payInfo) {
		super.Pay(payInfo);
		// payInfo must hold at least three space-separated fields: price, order id (only logged) and
		// a custom value. Fewer fields throw ArrayIndexOutOfBoundsException, and a non-numeric
		// price throws NumberFormatException.
		String[] sArray = payInfo.split(" ");
		float price = Float.parseFloat(sArray[0]);
		// Integer division drops the milliseconds. For example, "6 A1 abc" at 1234567 ms gives
		// price 6.0 and ext "abc|1234".
		String ext = sArray[2] + "|" + System.currentTimeMillis() / 1000;
		Bundle Params = new Bundle();
		Params.putString("title", "元宝");// 商品名称
		Params.putFloat("price", price);// 商品价格
		Params.putString("ext", ext);// 自定义参数|时间戳
		// roleName, zoneName and zoneId are inherited fields, sent as they stand when Pay is
		// called.
		Params.putString("roleName", roleName);// CP角色姓名
		Params.putString("serverName", zoneName);// CP角色所在服务器名
		Params.putString("serverId", zoneId);// CP角色所在服务器ID
		Params.putString("remark", "");// 备注
		Log.e("lylx", "自定义参数="+sArray[2]+"订单号="+sArray[1]+"现金="+price);
		// Payment results are only logged or shown as toasts; nothing is sent back to the game
		// from here.
		qpApi.openPayActivity(Params,
				new CallbackListener(this) {
					@Override
					public void onPaymentSuccess(String token) {
						super.onPaymentSuccess(token);
						Log.e("onPaymentSuccess",
								"-------------支付成功 info=-----------:" + token);
					}

					@Override
					public void onPaymentError(QPError error, String token) {
						super.onPaymentError(error, token);
						Toast.makeText(
								MainActivity.this,
								"支付失败 info=" + token + " error="
										+ error.getMErrorMessage(),
								Toast.LENGTH_SHORT).show();
						Log.e("onPaymentError",
								"-------------支付失败 info=-----------:" + token);
					}

					@Override
					public void onOpenError(QPError qpError) {
						super.onOpenError(qpError);
						Toast.makeText(MainActivity.this,
								qpError.getMErrorMessage(), Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
					}
				});

	}

	@Override
	public void Exit() {
		// The SDK's exit prompt is started on the UI thread because this method may be called from
		// the game's own thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// zoneId is passed as the last argument. Confirm clears QPApi.is_play_game and
				// finishes the activity, while cancel only prints.
				qpApi.out_game(new OutGame() {

					@Override
					public void confirm() {
						System.out.println("退出游戏");
						QPApi.is_play_game = false;
						MainActivity.this.finish();
					}

					@Override
					public void cancel() {
						System.out.println("取消了退出游戏");
					}
				}, zoneId);
			}
		});
	}

	@Override
	public void CreateRole(String roleData) {
		super.CreateRole(roleData);
		// CreateRole and UpdatePlayerInfo send the stored roleLevel, while UpdateLevel sends the
		// level it receives, converted to a string.
		qpApi.setGameInfo(CP_GAME_ID + "", zoneId, zoneName, roleName,
				roleLevel);
	}

	@Override
	public void UpdateLevel(int level) {
		super.UpdateLevel(level);
		qpApi.setGameInfo(CP_GAME_ID + "", zoneId, zoneName, roleName, level
				+ "");
	}

	@Override
	public void UpdatePlayerInfo(String playerInfo) {
		super.UpdatePlayerInfo(playerInfo);
		qpApi.setGameInfo(CP_GAME_ID + "", zoneId, zoneName, roleName,
				roleLevel);

	}

	@Override
	public void Login() {
		super.Login();
		Log.e("lylx", "登录开始");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				qpApi.openLoginDialog(new CallbackListener() {

					// 调用登录成功返回
					@Override
					public void onLoginSuccess(Bundle bundle) {
						super.onLoginSuccess(bundle);
						// Missing keys come back null, and string concatenation turns them into
						// the text "null" in userInfo.
						String token = bundle.getString("com.caldavel.sdk.TOKEN");
						String uid = bundle.getString("com.caldavel.sdk.UID");
						String username = bundle.getString("com.caldavel.sdk.userName");
						String nicename = bundle.getString("com.caldavel.sdk.niceName");
						String createTime = bundle.getString("com.caldavel.sdk.createdTime");
						String activeTime = bundle.getString("com.caldavel.sdk.activeTime");

						// 发送给u3d的登录信息
						String userInfo="r=qipa2&token="+token+"&uid="+uid+"&username="+username+"&nicename="+nicename+"&createtime="+createTime+"&activitetime="+activeTime;

						Log.e("lylx","登录发送的Userinfo uid=="+uid);

						// The game receives one query-style string, for example
						// "r=qipa2&token=t&uid=7&...", and splits it on its side.
						U3DInterface.SendMessage(MessageType.ON_LOGIN, userInfo);
					}

					// 登录失败返回
					@Override
					public void onLoginError(QPError error) {
						super.onLoginError(error);
						Toast.makeText(MainActivity.this,
								error.getMErrorMessage(), Toast.LENGTH_SHORT)
								.show();
					}

					// 发生错误时调用
					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check covers destruction before onCreate assigned qpApi.
		if (qpApi != null) {
			qpApi.onDestroy();
		}
	}

}
