/*
 * Keeps a Context in a public static field for other code to read.
 */
package com.zalrilin.lyss.qipa;

import android.content.Context;

/**
 * 保存游戏的上下文
 */
public class OPActivity {
	public static Context mContext;

	public static void setContext(Context context) {
		mContext = context;
	}
}
