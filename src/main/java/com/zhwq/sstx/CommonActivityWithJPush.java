/*
 * Base Unity activity whose entry points (Init, Login, Pay, Exit and the others) only log here.
 * The Unity side calls them. CreateRole and UpdatePlayerInfo parse role JSON into the public role
 * fields, and UpdateLevel overwrites the level, so these fields hold the latest values received.
 * getManifestMeta reads one application meta-data value as text.
 */
package com.zhwq.sstx;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

/**
 * Unity 调用的公共接口，渠道的 Activity 继承并实现各个钩子
 */
public class CommonActivityWithJPush extends UnityPlayerActivity {
	private static final String TAG = "CommonActivity";
	public String roleName = "";
	public String zoneName = "";
	public String zoneId = "";
	public String roleLevel = "";

	public void Init() {
		Log.i(TAG, "Init");
	}

	public void Login() {
		Log.i(TAG, "Login");
	}

	public void LoginOut() {
		Log.i(TAG, "LoginOut");
	}

	public void ShowCenter() {
		Log.i(TAG, "ShowCenter");
	}

	public void Pay(String payInfo) {
		Log.i(TAG, "Pay " + payInfo);
	}

	public void Exit() {
		Log.i(TAG, "Exit");
	}

	public void CreateRole(String roleData) {
		Log.i(TAG, "CreateRole " + roleData);
		readRole(roleData);
	}

	public void UpdateLevel(int level) {
		Log.i(TAG, "UpdateLevel " + level);
		// Stored as text, matching the roleLevel string parsed from JSON.
		roleLevel = level + "";
	}

	public void UpdatePlayerInfo(String playerInfo) {
		Log.i(TAG, "UpdatePlayerInfo " + playerInfo);
		readRole(playerInfo);
	}

	// Unity 传来的角色信息: {"roleName":..,"roleLevel":..,"zoneId":..,"zoneName":..}
	private void readRole(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			// Each optString falls back to the current value, so a key missing from the JSON
			// leaves that field unchanged. Invalid JSON changes no field and is only logged.
			roleName = jo.optString("roleName", roleName);
			roleLevel = jo.optString("roleLevel", roleLevel);
			zoneId = jo.optString("zoneId", zoneId);
			zoneName = jo.optString("zoneName", zoneName);
		} catch (Exception e) {
			Log.e(TAG, "角色信息格式错误: " + data);
		}
	}

	public String getManifestMeta(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Returns an empty string when the package lookup fails, there is no meta-data or the
			// key is absent; non-string values such as numbers come back through toString.
			if (info.metaData != null && info.metaData.get(key) != null) {
				return info.metaData.get(key).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
