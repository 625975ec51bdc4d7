/*
 * Turns a server reply's JSON text into a Base holding its code and message.
 */
package com.caldavel.sdk.utils;

import com.caldavel.sdk.model.base.Base;

import org.json.JSONObject;

public class JSON {

	/**
	 * 解析任务提交结果，code 如 "1"、"2"、"4"；解析失败返回 null
	 */
	public static Base resultGameTime(String text) {
		try {
			JSONObject jo = new JSONObject(text);
			Base base = new Base();
			// If "code" is absent, getString throws and the method returns null; a missing "msg"
			// becomes an empty string.
			base.setCode(jo.getString("code"));
			base.setMsg(jo.optString("msg"));
			return base;
		} catch (Exception e) {
			return null;
		}
	}
}
