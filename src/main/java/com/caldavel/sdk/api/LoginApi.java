/*
 * Builds the login, register and task requests against the host returned by host(), all through
 * one static client that InfoApi also uses. Login and register both send a GET carrying the Bean's
 * parameters plus the user name and password. The task call posts the caller's own parameters.
 */
package com.caldavel.sdk.api;

import android.content.Context;

import com.caldavel.sdk.model.Bean;
import com.caldavel.sdk.net.AsyncHttpResponseHandler;
import com.caldavel.sdk.net.RequestParams;
import com.loopj.android.http.AsyncHttpClient;

/**
 * 登录、注册与任务接口
 */
public class LoginApi {
	static final AsyncHttpClient client = new AsyncHttpClient();

	/** 服务器地址，可由系统属性 qpsdk.host 指定，每次调用时读取 */
	public static String host() {
		// Without the property, every request goes to the built-in default host.
		return System.getProperty("qpsdk.host", "http://passport.sdk.example");
	}

	public void qpGet(Context context, String userName, String password,
			AsyncHttpResponseHandler handler) {
		client.get(context, host() + "/api/login", userParams(context, userName, password), handler);
	}

	public void qpRegister(Context context, String userName, String password,
			AsyncHttpResponseHandler handler) {
		client.get(context, host() + "/api/register", userParams(context, userName, password), handler);
	}

	public void qpPostTask(Context context, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(context, host() + "/api/task", params, handler);
	}

	/**
	 * Starts from the parameters Bean builds from the context, then adds username and password on
	 * top.
	 */
	private RequestParams userParams(Context context, String userName, String password) {
		RequestParams params = new Bean(context).toRequestParams();
		params.put("username", userName);
		params.put("password", password);
		return params;
	}
}
