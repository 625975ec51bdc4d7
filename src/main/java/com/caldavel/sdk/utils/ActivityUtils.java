/*
 * Starts an activity by its class from any Context, either with nothing extra, with a Bundle, or
 * with one string extra. Each overload adds FLAG_ACTIVITY_NEW_TASK, which a non-Activity context
 * such as the application context needs in order to start an activity.
 */
package com.caldavel.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 当前Activity 的跳转
 */
public class ActivityUtils {
	public static void startActivity(Context context, Class<? extends Activity> cl) {
		Intent intent = new Intent(context, cl);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<? extends Activity> cl, Bundle bundle) {
		Intent intent = new Intent(context, cl);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<? extends Activity> cl, String name, String acticode) {
		Intent intent = new Intent(context, cl);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The string is stored as an extra under the key given in name.
		intent.putExtra(name, acticode);
		context.startActivity(intent);
	}



}
