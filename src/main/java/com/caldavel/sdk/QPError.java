/*
 * Carries an error code and its message to the game's callbacks. Both are fixed at construction
 * and only read afterwards.
 */
package com.caldavel.sdk;

/**
 * SDK 的错误信息: 错误码和说明
 */
public class QPError {
	private int mErrorCode;
	private String mErrorMessage;

	public QPError(int code, String message) {
		this.mErrorCode = code;
		this.mErrorMessage = message;
	}

	public int getMErrorCode() {
		return mErrorCode;
	}

	public String getMErrorMessage() {
		return mErrorMessage;
	}
}
