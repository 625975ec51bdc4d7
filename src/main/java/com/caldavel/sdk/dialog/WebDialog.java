/*
 * Shows a web page inside a dialog. The constructor stores the url and params before loading the
 * layout, then initData enables JavaScript and loads the url followed by "?" and the query that
 * WebActivity.query builds from params. A plain WebViewClient keeps followed links inside this
 * view instead of handing them to another app.
 */
package com.caldavel.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldavel.sdk.activity.WebActivity;
import com.caldavel.sdk.dialog.base.BaseDialog;
import com.caldavel.sdk.utils.ResourceUtils;

/**
 * 网页对话框：加载 url，参数由 WebActivity.query 拼成查询串
 */
public class WebDialog extends BaseDialog {
	private String url;
	private Bundle params;
	private WebView qp_web_dialog_webView;

	public WebDialog(Activity activity, String url, Bundle params) {
		// The dialog has no callback listener, so it reports nothing back to the game.
		super(activity, null);
		this.url = url;
		this.params = params;
		setContentView(ResourceUtils.getLayoutId("qp_layout_web_dialog"));
	}

	@Override
	protected void findView() {
		qp_web_dialog_webView = (WebView) findViewById(ResourceUtils.getId("qp_web_dialog_webView"));
	}

	@Override
	protected void setListener() {
		qp_web_dialog_webView.setWebViewClient(new WebViewClient());
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initData() {
		qp_web_dialog_webView.getSettings().setJavaScriptEnabled(true);
		qp_web_dialog_webView.loadUrl(url + "?" + WebActivity.query(params));
	}
}
