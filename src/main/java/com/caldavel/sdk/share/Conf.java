/*
 * Key-value access to the fixed SharedPreferences file named CONF. It works like the Account
 * helpers but adds no platformId suffix, so these settings are the same whatever platformId holds.
 * Every method checks sharedpreferencesSave.savePreToSDcard first and falls back to false, 0, null
 * or no write when it fails. One contains overload takes a file name and checks that file instead
 * of CONF.
 */
package com.caldavel.sdk.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldavel.sdk.utils.sharedpreferencesSave;

public class Conf {
	/*** 配置信息 */
	public final static String CONF = "com.caldavel.sdk.CONF";
	/***自动登陆**/
	public static final String KEY_AUTO_LOGIN="com.caldavel.sdk.share.KEY_AUTO_LOGIN";

	/**
	 * Only String, Boolean, Integer, Long and Float values are written. Anything else, including
	 * null, leaves the file unchanged, although commit still runs.
	 */
	public static void putObject(Context context, String key, Object obj) {
		if (sharedpreferencesSave.savePreToSDcard(context)) {
			SharedPreferences preferences = context.getSharedPreferences(
					CONF, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			if (obj instanceof String) {
				editor.putString(key, obj.toString());
			} else if (obj instanceof Boolean) {
				editor.putBoolean(key, (Boolean) obj);
			} else if (obj instanceof Integer) {
				editor.putInt(key, (Integer) obj);
			} else if (obj instanceof Long) {
				editor.putLong(key, (Long) obj);
			} else if (obj instanceof Float) {
				editor.putFloat(key, (Float) obj);
			}
			editor.commit();
		}
	}
	/**
	 * False covers both an absent key and a failed guard.
	 */
	public static boolean contains(Context context, String key) {
		boolean result = false;
		if (sharedpreferencesSave.savePreToSDcard(context)) {
			SharedPreferences preferences = context.getSharedPreferences(
					CONF, Context.MODE_PRIVATE);
			result = preferences.contains(key);
		}
		return result;
	}
	/**
	 * Checks whichever file is named, not CONF. The name is used exactly as given, so to reach a
	 * per-platform file the caller must append platformId itself.
	 */
	public static boolean contains(Context context, String preferenceName,String key) {
		boolean result = false;
		if (sharedpreferencesSave.savePreToSDcard(context)) {
			SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
			result = preferences.contains(key);
		}
		return result;

	}

	public static void clearKey(Context context, String key) {
		if (sharedpreferencesSave.savePreToSDcard(context)) {
			SharedPreferences preferences = context.getSharedPreferences(
					CONF, Context.MODE_PRIVATE);
			preferences.edit().remove(key).commit();
		}
	}

	/**
	 * An absent key gives "unknown", while a failed guard gives null.
	 */
	public static String getString(Context context, String key) {
		if (sharedpreferencesSave.savePreToSDcard(context)) {
			SharedPreferences preferences = context.getSharedPreferences(
					CONF, Context.MODE_PRIVATE);
			return preferences.getString(key, "unknown");
		} else {
			return null;
		}

	}

	/**
	 * defaultString is returned only for an absent key in a readable file; when the guard fails,
	 * the result is null.
	 */
	public static String getString(Context context, String key,
			String defaultString) {
		if (sharedpreferencesSave.savePreToSDcard(context)) {
			SharedPreferences preferences = context.getSharedPreferences(
					CONF, Context.MODE_PRIVATE);
			return preferences.getString(key, defaultString);
		} else {
			return null;
		}

	}

	public static boolean getBoolean(Context context, String key) {
		boolean result = false;
		if (sharedpreferencesSave.savePreToSDcard(context)) {
			SharedPreferences preferences = context.getSharedPreferences(
					CONF, Context.MODE_PRIVATE);
			result = preferences.getBoolean(key, false);
		}
		return result;
	}

	/**
	 * A key stored with another type makes getInt throw ClassCastException rather than return 0;
	 * the same holds for getBoolean and getLong.
	 */
	public static int getInt(Context context, String key) {
		int i = 0;
		if (sharedpreferencesSave.savePreToSDcard(context)) {
			SharedPreferences preferences = context.getSharedPreferences(
					CONF, Context.MODE_PRIVATE);
			i = preferences.getInt(key, 0);
		}
		return i;
	}

	public static long getLong(Context context, String key) {
		long l = 0;
		if (sharedpreferencesSave.savePreToSDcard(context)) {
			SharedPreferences preferences = context.getSharedPreferences(
					CONF, Context.MODE_PRIVATE);
			l = preferences.getLong(key, 0l);
		}
		return l;
	}

	/**
	 * The early return leaves result false for an absent key or an empty String. The key must hold
	 * a String, because getString throws ClassCastException for any other stored type.
	 */
	public static boolean hasValue(Context context, String key) {
		boolean result = false;
		if (sharedpreferencesSave.savePreToSDcard(context)) {
			SharedPreferences preferences = context.getSharedPreferences(
					CONF, Context.MODE_PRIVATE);
			if (!preferences.contains(key)
					|| preferences.getString(key, "").length() == 0) {
				return result;
			}
			result = true;
		}
		return result;
	}
}
