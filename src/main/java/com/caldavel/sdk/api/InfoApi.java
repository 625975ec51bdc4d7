/*
 * Sends user info, logout and role-info requests to the host from LoginApi.host(), over LoginApi's
 * shared static client. The info call is a GET carrying the token, and the other two POST every
 * map entry as a form parameter.
 */
package com.caldavel.sdk.api;

import android.content.Context;

import com.caldavel.sdk.net.AsyncHttpResponseHandler;
import com.caldavel.sdk.net.RequestParams;

import java.util.Map;

/**
 * 用户信息、退出游戏与角色信息接口
 */
public class InfoApi {

	public void qpGet(Context context, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		LoginApi.client.get(context, LoginApi.host() + "/api/info", params, handler);
	}

	public void qpPostLoginout(AsyncHttpResponseHandler handler, Map<String, String> map) {
		post("/api/loginout", handler, map);
	}

	public void qpPostGameInfo(AsyncHttpResponseHandler handler, Map<String, String> map) {
		post("/api/gameinfo", handler, map);
	}

	/**
	 * Entries are copied one by one, so the parameters follow the map's iteration order and
	 * include every key the caller put in.
	 */
	private void post(String path, AsyncHttpResponseHandler handler, Map<String, String> map) {
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.put(entry.getKey(), entry.getValue());
		}
		LoginApi.client.post(LoginApi.host() + path, params, handler);
	}
}
