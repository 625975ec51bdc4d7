/*
 * Keeps the SDK's user data in Android SharedPreferences: one general key-value file, and a second
 * file that holds a timestamp for each uid. Most methods first call
 * sharedpreferencesSave.savePreToSDcard(con) and do nothing when it returns false. In that case
 * they return false, or null for the String getters. getBoolean, getInt and getLong skip that
 * check. The robot user and token are stored as a pair under two fixed keys, and
 * deletUser/deletToken touch them only when the given name equals the stored robot user.
 * ifRemember and Remember share the login-time file, keyed by uid.
 */
package com.caldavel.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.caldavel.sdk.utils.sharedpreferencesSave;

public class Info {

	/**
	 * Name of the preferences file used by every method here except ifRemember, Remember and the
	 * three-argument contains.
	 */
	public static final String USER_INFO = "com.caldavel.sdk.qpsdk_users_info";
	public static final String KEY_LOGIN_TIME = "COM.QIPA.SDK.SHARE.KEY_LOGIN_TIME";
	public static final String KEY_USER_NAME = "COM.QIPA.SDK.SHARE.KEY_USER_NAME";
	public static final String KEY_USER_TOKEN = "COM.QIPA.SDK.SHARE.KEY_USER_TOKEN";
	/**
	 * Separate preferences file that holds one System.currentTimeMillis() value per uid.
	 */
	public static final String USER_LGOIN = "com.caldavel.sdk.qpsdk_login";

	public static final String KEY_ROBOT_USER = "COM.QIPA.SDK.SHARE.KEY_ROBOT_USER";
	public static final String KEY_ROBOT_TOKEN = "COM.QIPA.SDK.SHARE.KEY_ROBOT_TOKEN";

	/**
	 * Only String, Boolean, Integer, Long and Float values are written. Any other type, or null,
	 * matches no branch, so the commit writes nothing.
	 */
	public static void putObject(Context con, String key, Object val) {
		if (sharedpreferencesSave.savePreToSDcard(con)) {
			SharedPreferences sp = con.getSharedPreferences(USER_INFO, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			if (val instanceof String) {
				editor.putString(key, val.toString());
			} else if (val instanceof Boolean) {
				editor.putBoolean(key, (Boolean) val);
			} else if (val instanceof Integer) {
				editor.putInt(key, (Integer) val);
			} else if (val instanceof Long) {
				editor.putLong(key, (Long) val);
			} else if (val instanceof Float) {
				editor.putFloat(key, (Float) val);
			}
			editor.commit();
		}
	}

	public static boolean contains(Context con, String key) {
		if (sharedpreferencesSave.savePreToSDcard(con)) {
			SharedPreferences sp = con.getSharedPreferences(USER_INFO, Activity.MODE_PRIVATE);
			return sp.contains(key);
		}
		return false;
	}
	
	/**
	 * Works on any named preferences file, not just USER_INFO; ifRemember uses it to check
	 * USER_LGOIN.
	 */
	public static boolean contains(Context con, String table, String key) {
		if (sharedpreferencesSave.savePreToSDcard(con)) {
			SharedPreferences sp = con.getSharedPreferences(table, Activity.MODE_PRIVATE);
			return sp.contains(key);
		}
		return false;
	}
	public static void clearKey(Context con, String key) {
		if (sharedpreferencesSave.savePreToSDcard(con)) {
			SharedPreferences sp = con.getSharedPreferences(USER_INFO, Activity.MODE_PRIVATE);
			sp.edit().remove(key).commit();
		}
	}

	/**
	 * A missing key gives "unknown", while a false gate gives null, so callers must handle both.
	 */
	public static String getString(Context con, String key) {
		String ret = "unknown";
		if (sharedpreferencesSave.savePreToSDcard(con)) {
			SharedPreferences sp = con.getSharedPreferences(USER_INFO, Activity.MODE_PRIVATE);
			ret = sp.getString(key, ret);
			return ret;
		}
		return null;
	}
	
	public static String getString(Context con, String key, String def) {
		if (sharedpreferencesSave.savePreToSDcard(con)) {
			SharedPreferences sp = con.getSharedPreferences(USER_INFO, Activity.MODE_PRIVATE);
			return sp.getString(key, def);
		}
		return null;
	}

	/**
	 * Reads without the savePreToSDcard gate; a missing key gives false, just as getInt and
	 * getLong give 0.
	 */
	public static boolean getBoolean(Context con, String key) {
		SharedPreferences sp = con.getSharedPreferences(USER_INFO, Activity.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}

	public static int getInt(Context con, String key) {
		SharedPreferences sp = con.getSharedPreferences(USER_INFO, Activity.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}

	public static long getLong(Context con, String key) {
		SharedPreferences sp = con.getSharedPreferences(USER_INFO, Activity.MODE_PRIVATE);
		return sp.getLong(key, 0);
	}

	public static boolean hasValue(Context con, String key) {
		if (sharedpreferencesSave.savePreToSDcard(con)) {
			SharedPreferences sp = con.getSharedPreferences(USER_INFO, Activity.MODE_PRIVATE);
			if (!sp.contains(key))
				return false;
			else {
				// A key that is present but holds an empty string is reported as having no value.
				String value = sp.getString(key, "");
				if (value.length() == 0)
					return false;
				else
					return true;
			}
		}
		return false;

	}

	/**
	 * The username itself is the key here, so these flags share USER_INFO with the fixed keys
	 * above.
	 */
	public static void addInfo(Context con, String username, boolean ifCheck) {
		if (sharedpreferencesSave.savePreToSDcard(con)) {
			SharedPreferences sp = con.getSharedPreferences(USER_INFO, Activity.MODE_PRIVATE);
			sp.edit().putBoolean(username, ifCheck).commit();
		}
	}

	/**
	 * Name and token go in two separate commits, name first.
	 */
	public static void addRobot(Context con, String name, String token) {
		if (sharedpreferencesSave.savePreToSDcard(con)) {
			SharedPreferences sp = con.getSharedPreferences(USER_INFO, Activity.MODE_PRIVATE);
			sp.edit().putString(KEY_ROBOT_USER, name).commit();
			sp.edit().putString(KEY_ROBOT_TOKEN, token).commit();
		}
	}

	public static String getRobotUser(Context con) {
		if (sharedpreferencesSave.savePreToSDcard(con)) {
			SharedPreferences sp = con.getSharedPreferences(USER_INFO, Activity.MODE_PRIVATE);
			return sp.getString(KEY_ROBOT_USER, "");
		}
		return null;
	}

	public static String getRobotToken(Context con) {
		if (sharedpreferencesSave.savePreToSDcard(con)) {
			SharedPreferences sp = con.getSharedPreferences(USER_INFO, Activity.MODE_PRIVATE);
			return sp.getString(KEY_ROBOT_TOKEN, "");
		}
		return null;
	}

	public static void deletUser(Context con, String username) {
		if (sharedpreferencesSave.savePreToSDcard(con)) {
			SharedPreferences sp = con.getSharedPreferences(USER_INFO, Activity.MODE_PRIVATE);
			// getRobotUser returns "" when no robot is stored, so a non-empty username never
			// matches then. username must not be null, because equals is called on it.
			if (username.equals(getRobotUser(con))) {
				sp.edit().remove(KEY_ROBOT_USER).commit();
				sp.edit().remove(KEY_ROBOT_TOKEN).commit();
			}
		}
	}

	/**
	 * Removes only the token and leaves the robot user name stored.
	 */
	public static void deletToken(Context con, String username) {
		if (sharedpreferencesSave.savePreToSDcard(con)) {
			SharedPreferences sp = con.getSharedPreferences(USER_INFO, Activity.MODE_PRIVATE);
			if (username.equals(getRobotUser(con))) {
				sp.edit().remove(KEY_ROBOT_TOKEN).commit();
			}
		}
	}

	// First call for a uid only records it; later calls return true (and update the time) once more than a second has passed
	public static boolean ifRemember(Context con, String uid) {

		if (sharedpreferencesSave.savePreToSDcard(con)) {
			SharedPreferences sp = con.getSharedPreferences(USER_LGOIN, Activity.MODE_PRIVATE);
			long prevTime = 0;
			long nowTime = System.currentTimeMillis();
			if (!contains(con, USER_LGOIN, uid)) {
				sp.edit().putLong(uid, nowTime).commit();
			} else {
				prevTime = sp.getLong(uid, 0);
				// Example: stored 10000, now 10500 gives a 500 ms gap, which is not > 1000, so it
				// returns false and keeps 10000. At now 11001 it returns true and stores 11001.
				if (nowTime - prevTime > 1000) {
					sp.edit().putLong(uid, nowTime).commit();
					return true;
				}

			}
		}
		return false;

	}

	/**
	 * Overwrites the uid's time unconditionally, so an ifRemember call within the next second
	 * returns false.
	 */
	public static void Remember(Context con, String uid) {
		if (sharedpreferencesSave.savePreToSDcard(con)) {
			SharedPreferences sp = con.getSharedPreferences(USER_LGOIN, Activity.MODE_PRIVATE);
			long nowTime = System.currentTimeMillis();
			sp.edit().putLong(uid, nowTime).commit();
		}
	}

}
