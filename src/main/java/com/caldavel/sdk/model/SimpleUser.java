/*
 * Holds a saved account's user name and token. The token can be set but has no getter here.
 */
package com.caldavel.sdk.model;

/**
 * 本地保存的账号：用户名和令牌
 */
public class SimpleUser {
	private String userName;
	private String token;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
