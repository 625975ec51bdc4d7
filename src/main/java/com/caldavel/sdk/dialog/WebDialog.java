package com.caldavel.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldavel.sdk.dialog.base.BaseDialog;
import com.caldavel.sdk.utils.ResourceUtils;

/**
 * 网页对话框：加载 url，参数拼成查询串（与 WebActivity 相同）
 */
public class WebDialog extends BaseDialog {
	private String url;
	private Bundle params;
	private WebView qp_web_dialog_webView;

	public WebDialog(Activity activity, String url, Bundle params) {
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
		StringBuffer query = new StringBuffer("?");
		if (params != null) {
			for (String key : params.keySet()) {
				query.append(key);
				query.append("=");
				query.append(params.get(key));
				query.append("&");
			}
		}
		qp_web_dialog_webView.loadUrl(url + query.toString());
	}
}
