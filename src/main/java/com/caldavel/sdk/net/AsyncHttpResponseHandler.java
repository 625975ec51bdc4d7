/*
 * Adapts loopj's callbacks to the SDK. Byte bodies are decoded with the handler's charset and
 * passed as text to handleSuccessMessage or handleFailureMessage, which only log by default and
 * which SDK callers override. A null body is passed on as null text.
 */
package com.caldavel.sdk.net;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * loopj 的回调转成 SDK 使用的 handleSuccessMessage / handleFailureMessage
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	private static final String TAG = "com.caldavel.sdk.net";

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		handleSuccessMessage(statusCode, headers, text(responseBody));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		handleFailureMessage(error, text(responseBody));
	}

	protected void handleSuccessMessage(int statusCode, Header[] headers, String responseBody) {
		Log.i(TAG, statusCode + " " + responseBody);
	}

	protected void handleFailureMessage(Throwable e, String responseBody) {
		Log.e(TAG, "request failed: " + responseBody, e);
	}

	private String text(byte[] body) {
		if (body == null)
			return null;
		try {
			return new String(body, getCharset());
		} catch (UnsupportedEncodingException e) {
			// If the charset name is unknown, the body is decoded with the platform's default
			// charset.
			return new String(body);
		}
	}
}
