/*
 * Reports the active network as "wifi", "mobile" or an empty string, using ConnectivityManager.
 */
package com.caldavel.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkControl {

	/**
	 * 当前网络类型："wifi"、"mobile"，无连接时返回 ""
	 */
	public static String getNetTypeString(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return "";
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Any connected type other than Wi-Fi, Ethernet for example, is reported as "mobile".
		return "mobile";
	}
}
