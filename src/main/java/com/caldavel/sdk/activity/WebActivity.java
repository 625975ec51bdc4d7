/*
 * Hosts an in-app web page: onCreate reads the target URL and an optional parameter Bundle from
 * the launching Intent, findView binds the WebView, and initData enables JavaScript, installs the
 * link-routing and progress-dialog clients and loads the URL with the parameters appended as a
 * query string. Links on the start page's host stay in this WebView, while other links go to
 * external apps. JavaScript on the page can call back into the SDK through the object exposed as
 * "qpsdk". Those callbacks clear stored login data, send local broadcasts for logout and payment
 * results, and close the activity. initData uses webView, so findView must run before it.
 */
package com.caldavel.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.caldavel.sdk.activity.base.BaseActivity;
import com.caldavel.sdk.dialog.LightProgressDialog;
import com.caldavel.sdk.dialog.NewLoginDailog;
import com.caldavel.sdk.dialog.SimpleDialog;
import com.caldavel.sdk.share.Conf;
import com.caldavel.sdk.share.Info;
import com.caldavel.sdk.utils.ResourceUtils;
import com.caldavel.sdk.utils.SaveUser;

public class WebActivity extends BaseActivity {
	private WebView webView;

	private String url;
	private AlertDialog progress;
	private LocalBroadcastManager lbm;
	/**
	 * Extra parameters from the launching Intent; when null, query returns an empty string and the
	 * URL is loaded unchanged.
	 */
	public Bundle params;

	private static final String TAG = WebActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData parses and loads this value, so the launching Intent has to supply it.
		url = getIntent().getStringExtra("qp_sdk_web_url");
		params = getIntent().getBundleExtra("qp_sdk_web_url_params");
		lbm = LocalBroadcastManager.getInstance(this);
		System.out.println(url);
		setContentView(ResourceUtils.getLayoutId("qp_layout_act_web"));
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initData() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavascriptInterface(this), NAME_SPASE);
		// Host of the starting URL; openLink compares every later link against it to decide
		// whether the link stays in this WebView.
		final String homeHost = Uri.parse(url).getHost();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The url parameter shadows the field and is the link being followed. Returning
				// true stops the WebView from loading it on its own, so each branch either hands
				// the link to another app or, for same-host links, loads it explicitly through
				// openLink.
				boolean result = true;
				Log.e(TAG, url);
				if (url.startsWith("tel:")) {
					Intent call = new Intent(Intent.ACTION_VIEW);
					call.setData(Uri.parse(url));
					startActivity(call);
				} else {
					if (!url.contains("weixin")) {
						openLink(WebActivity.this, view, homeHost, url);
					} else {
						try {

							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);

						} catch (Exception e) {
							// If no app takes the link, the user sees a toast, the activity
							// closes, and returning false lets the WebView handle the URL itself.
							Toast.makeText(getApplication(), "请安装微信", Toast.LENGTH_SHORT).show();
							finish();
							result = false;
						}
					}

				}

				return result;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// progress is null until initData creates it and null again after onStop, so both
				// page callbacks check for null.
				if (progress != null && !progress.isShowing()) {
					progress.show();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progress != null && progress.isShowing()) {
					progress.dismiss();

				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		String query = query(this.params);
		// Created before loadurl so that the first onPageStarted finds a dialog to show.
		progress = LightProgressDialog.create(this, "载入中，请稍后...");
		progress.setCanceledOnTouchOutside(false);
		// The query is concatenated directly, so any "?" separator has to be part of url already.
		loadurl(webView, url + query);
		System.err.println("url========" + url + query);

	}

	/** 参数拼成查询串 key=value&（WebDialog 同用） */
	public static String query(Bundle params) {
		// Each entry adds key=value&, so a trailing & is always left: {a=1, b=x} gives "a=1&b=x&",
		// in keySet order. Values go through append(Object), so a null value becomes "null" and
		// nothing is URL-encoded.
		StringBuffer query = new StringBuffer();
		if (params != null) {
			for (String key : params.keySet()) {
				query.append(key);
				query.append("=");
				query.append(params.get(key));
				query.append("&");
			}
		}
		return query.toString();
	}

	/** 同一站点的链接在本页加载；其他站点交给系统浏览器打开，不让它调用 qpsdk 接口（BubbleMenuActivity 同用） */
	public static void openLink(Activity activity, WebView view, String homeHost, String url) {
		Uri target = Uri.parse(url);
		// Hosts compare case-insensitively. A null homeHost, or a target without a host such as
		// about:blank, never matches and is sent to an external app.
		if (homeHost != null && homeHost.equalsIgnoreCase(target.getHost())) {
			view.loadUrl(url);
			return;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, target));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void findView() {
		webView = (WebView) findViewById(ResourceUtils.getId("qp_web_main_webView"));
	}

	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The dialog is dismissed only when the activity is finishing, but progress is cleared
		// either way, so the page callbacks stop showing it afterwards.
		if (isFinishing() && progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		progress = null;
	}

	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void back2Game() {
			finish();
		}

		@android.webkit.JavascriptInterface
		public void bindMobile() {
			finish();
		}

		@android.webkit.JavascriptInterface
		public void logout(String uid, String username) {
			// 如果退出之前保存是自动登录  清除自动登录
			SaveUser.set_all_dis_login(WebActivity.this);
			// After auto-login is cleared, the login listener is notified, the stored entry for
			// username is removed and ACTION_LOGOUT carries uid and username to local receivers
			// before the activity finishes; tokenExpired runs this same path.
			NewLoginDailog.listener.onLogoutSuccess();
			Info.deletUser(WebActivity.this, username);
			Intent intent = new Intent("com.caldavel.sdk.ACTION_LOGOUT");
			intent.putExtra("uid", uid);
			intent.putExtra("username", username);
			lbm.sendBroadcast(intent);
			finish();
		}

		@android.webkit.JavascriptInterface
		public void tokenExpired(String uid, String username) {
			logout(uid, username);
		}

		@android.webkit.JavascriptInterface
		public void onPaymentSuccess(String orderNo) {
			Intent intent = new Intent("com.caldavel.sdk.ACTION_PAY_SUCCESS");
			intent.putExtra("orderNo", orderNo);
			lbm.sendBroadcast(intent);
		}

		@android.webkit.JavascriptInterface
		public void onPaymentError(int code, String message, String orderNo) {
			Intent intent = new Intent("com.caldavel.sdk.ACTION_PAY_ERROR");
			intent.putExtra("orderNo", orderNo);
			intent.putExtra("code", code);
			intent.putExtra("message", message);
			lbm.sendBroadcast(intent);
		}

		@android.webkit.JavascriptInterface
		public void showDialog(final String message) {
			final SimpleDialog simpleDialog = new SimpleDialog(WebActivity.this, null);
			simpleDialog.setMessage(message);
			simpleDialog.setPositiveButton(ResourceUtils.getStringId("qp_strings_i_get_it"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					simpleDialog.dismiss();
				}
			});
			simpleDialog.show();
		}

		/**
		 * 绑定新号时，需要去除旧号登录信息
		 * 
		 * @param oldAccount
		 *            旧帐号
		 * @param newAccount
		 *            新帐号
		 */
		@android.webkit.JavascriptInterface
		public void onAccountChange(String oldAccount, String newAccount) {
			Info.deletUser(WebActivity.this, oldAccount);
		}

		@android.webkit.JavascriptInterface
		public void onAutoLoginChange(boolean isOn) {
			Conf.putObject(WebActivity.this, "com.caldavel.sdk.share.KEY_AUTO_LOGIN", isOn);
		}

	}

	public static final String NAME_SPASE = "qpsdk";
	/**
	 * Same strings as the code and message extras put by onPaymentError.
	 */
	public static final String CODE = "code";
	public static final String MESSAGE = "message";
}
