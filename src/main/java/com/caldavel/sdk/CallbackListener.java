/*
 * Receives the SDK's results for login, logout, opening pages, payment, role info and general
 * errors, one method for each outcome. Every default body only writes a log line, so a game
 * subclasses it and overrides just the outcomes it handles. The optional context is kept for
 * subclasses, and QPApi wraps a listener like this one to track play state before forwarding each
 * call.
 */
package com.caldavel.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * SDK 的回调，游戏按需重写；默认只打日志
 */
public class CallbackListener {
	private static final String TAG = "com.caldavel.sdk.CallbackListener";
	protected Context context;

	public CallbackListener() {
	}

	public CallbackListener(Context context) {
		this.context = context;
	}

	public void onLoginSuccess(Bundle bundle) {
		Log.i(TAG, "onLoginSuccess " + bundle);
	}

	/**
	 * The error is dereferenced for its message, so a null QPError throws here and in the other
	 * error methods.
	 */
	public void onLoginError(QPError error) {
		Log.e(TAG, "onLoginError " + error.getMErrorMessage());
	}

	public void onLogoutSuccess() {
		Log.i(TAG, "onLogoutSuccess");
	}

	public void onLogoutError(QPError error) {
		Log.e(TAG, "onLogoutError " + error.getMErrorMessage());
	}

	public void onLogout(String uid, String token) {
		Log.i(TAG, "onLogout " + uid);
	}

	public void onOpenError(QPError error) {
		Log.e(TAG, "onOpenError " + error.getMErrorMessage());
	}

	public void onPaymentSuccess(String orderNo) {
		Log.i(TAG, "onPaymentSuccess " + orderNo);
	}

	public void onPaymentError(QPError error, String orderNo) {
		Log.e(TAG, "onPaymentError " + orderNo + " " + error.getMErrorMessage());
	}

	public void onInfoError(QPError error) {
		Log.e(TAG, "onInfoError " + error.getMErrorMessage());
	}

	public void onError(Throwable throwable) {
		Log.e(TAG, "onError", throwable);
	}
}
