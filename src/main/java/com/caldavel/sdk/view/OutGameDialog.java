/*
 * Shows an exit-game confirmation dialog built from the "out_game" layout, whose cancel and
 * confirm buttons report back through an OutGame callback. There are two ways to get it: the
 * static initialize path builds and reuses one AlertDialog, and the private constructor builds a
 * Dialog subclass that sets the same view when shown. On confirm, both paths dismiss the dialog
 * and send a signed request. The request carries the game id, service id, a millisecond timestamp,
 * the stored user token and an MD5 sign. Both then call outGame.confirm() without waiting for the
 * response.
 */
package com.caldavel.sdk.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.caldavel.sdk.QPApi;
import com.caldavel.sdk.api.InfoApi;
import com.caldavel.sdk.net.AsyncHttpResponseHandler;
import com.caldavel.sdk.utils.MD5;
import com.caldavel.sdk.utils.OutGame;
import com.caldavel.sdk.utils.ResourceUtils;
import com.caldavel.sdk.utils.SaveUser;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class OutGameDialog extends Dialog {

	private static OutGameDialog outGameDialog;
	private static final String TAG = "com.xiao.hei.view.QPLoginDialog";
	private Context context;
	View view;
	private OutGame outGame;
	private String service_id;
	private int heigth = 1000;

	/**
	 * Static, so the AlertDialog and its listeners stay bound to the context, outGame and
	 * service_id of the first initialize call.
	 */
	static AlertDialog dialog;

	/**
	 * 创建并显示退出游戏对话框；对话框已存在时，显示中则关闭，未显示则再次显示
	 */

	public static AlertDialog initialize(final Context context,
			final OutGame outGame, final String service_id) {
		// The AlertDialog is cached for the process. Once built, later calls show it again, or
		// close it while it shows; they never rebuild it or pick up a new context, outGame or
		// service_id.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			} else {
				dialog.show();
			}
		} else {
			dialog = new AlertDialog.Builder(context,
					ResourceUtils.getStyleId("dialog_untran")).create();
			// show() runs before setContentView because an AlertDialog installs its own content
			// when first shown, which would replace a view set earlier.
			dialog.show();
			View view = View.inflate(context,
					ResourceUtils.getLayoutId("out_game"), null);
			view.findViewById(ResourceUtils.getId("out_game_cancel"))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each button closes the cached dialog first, then notifies the
							// caller.
							dialog.dismiss();
							outGame.cancel();
						}
					});
			view.findViewById(ResourceUtils.getId("out_game_confirm"))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							InfoApi infoApi = new InfoApi();
							Map<String, String> map = new HashMap<String, String>();
							map.put("game_id", QPApi.cpGameId + "");
							map.put("service_id", service_id);
							// The same millisecond string goes into the map and into the signed
							// text, so the server can rebuild the sign. For example, game 1146,
							// service "s1" and random "1234" sign the MD5 of "1146s11234" plus the
							// key.
							String random = System.currentTimeMillis() + "";
							map.put("random", random);

							// The token is looked up for the user id that SaveUser holds, both
							// read through the context captured when the dialog was built.
							String token = SaveUser
									.select_user_token(context, SaveUser
											.select_id(context));
							map.put("token", token);
							String sign = MD5.String2MD5Method1(QPApi.cpGameId
									+ service_id + random + "YOUR_SIGN_KEY");
							map.put("sign", sign);
							// The success handler only logs the body, and the failure handler adds
							// nothing to the base handling.
							infoApi.qpPostLoginout(
									new AsyncHttpResponseHandler() {
										@Override
										protected void handleSuccessMessage(
												int statusCode,
												Header[] headers,
												String responseBody) {
											super.handleSuccessMessage(
													statusCode, headers,
													responseBody);
											Log.e("responseBody", responseBody);

										}

										@Override
										protected void handleFailureMessage(
												Throwable error,
												String responseBody) {
											super.handleFailureMessage(error,
													responseBody);

										}
									}, map);
							// confirm() runs as soon as the request is started, so the caller may
							// leave the game before the server answers.
							outGame.confirm();
						}
					});
			dialog.getWindow().setContentView(view);
		}
		return dialog;
	}

	/**
	 * The view and its listeners are built once here, and show() installs them as the window
	 * content.
	 */
	private OutGameDialog(Context context, OutGame outGame, String service_id) {
		super(context, ResourceUtils.getStyleId("dialog_untran"));
		this.context = context;
		this.outGame = outGame;
		this.service_id = service_id;
		init();
	}

	@Override
	public void show() {
		super.show();
		// This is set after super.show() for the same reason as in initialize, so the window's own
		// content does not override it.
		getWindow().setContentView(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void init() {
		view = View.inflate(this.context,
				ResourceUtils.getLayoutId("out_game"), null);
		view.findViewById(ResourceUtils.getId("out_game_cancel"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						outGame.cancel();
					}
				});
		view.findViewById(ResourceUtils.getId("out_game_confirm"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						InfoApi infoApi = new InfoApi();
						Map<String, String> map = new HashMap<String, String>();
						map.put("game_id", QPApi.cpGameId + "");
						map.put("service_id", service_id);
						String random = System.currentTimeMillis() + "";
						map.put("random", random);
						String token = SaveUser.select_user_token(context,
								SaveUser.select_id(context));
						map.put("token", token);

						String sign = MD5.String2MD5Method1(QPApi.cpGameId
								+ service_id + random + "YOUR_SIGN_KEY");
						map.put("sign", sign);
						// This path sends the same signed fields through qpPostGameInfo.
						infoApi.qpPostGameInfo(new AsyncHttpResponseHandler() {
							@Override
							protected void handleSuccessMessage(int statusCode,
									Header[] headers, String responseBody) {
								super.handleSuccessMessage(statusCode, headers,
										responseBody);
								Log.e("responseBody", responseBody);

							}

							@Override
							protected void handleFailureMessage(
									Throwable error, String responseBody) {
								super.handleFailureMessage(error, responseBody);

							}
						}, map);
						outGame.confirm();
					}
				});
		// Touching outside or pressing back dismisses the dialog without calling outGame.cancel().
		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);
	}

	public int getHeigth() {
		return heigth;
	}

	public void setHeigth(int heigth) {
		this.heigth = heigth;
	}

}
