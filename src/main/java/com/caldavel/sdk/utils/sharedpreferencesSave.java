package com.caldavel.sdk.utils;

import android.content.Context;

/**
 * SDK 的配置文件保存在应用自己的 SharedPreferences 中，有 context 即可使用
 */
public class sharedpreferencesSave {

	public static boolean savePreToSDcard(Context context) {
		return context != null;
	}
}
