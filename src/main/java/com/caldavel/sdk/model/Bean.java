/*
 * Collects device and app details when constructed: IMEI, IMSI, network type, model, OS release,
 * host app version name, Wi-Fi MAC and a channel id from manifest meta-data. It then serializes
 * them as JSON, a query string, maps, RequestParams or a name-value list. Most lookups catch their
 * own exceptions and substitute a fallback string. The serializers send different subsets under
 * different keys: resourceId appears only in the JSON forms, and toMap(HashMap) uses "version"
 * where the other forms use "productVersion".
 */
package com.caldavel.sdk.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.caldavel.sdk.net.RequestParams;
import com.caldavel.sdk.utils.NetworkControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Bean {

	public String IMEI;
	public String IMSI;
	public String netType;
	public String mode;
	public String sdk;
	public String yxVerion;
	public String mac;
	public String productVersion = "2.5.0";
	public String channel_id;
	/**
	 * Defaults to 1. It is sent by the JSON forms, toString, both toMap methods and
	 * toNameValuePair, but not by toRequestParams.
	 */
	public int operation = 1;
	public String product = "qipa_sdk";
	/**
	 * Not set by the constructor, so it stays 0 unless a caller assigns it.
	 */
	public int resourceId;

	public Bean(Context context) {
		super();
		this.IMEI = getImei(context);
		this.IMSI = getImsi(context);
		this.netType = getNetType(context);
		this.mode = getMode();
		this.sdk = getSdk();
		this.yxVerion = getYxVersion(context);
		this.mac = getLocalMacAddress(context);
		this.channel_id = getChannelId(context);
		this.productVersion = "2.5.0";
	}

	/**
	 * An exception from the telephony lookup and a null or empty id both yield "unknown".
	 */
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();
		} catch (Exception e) {

		}
		if (imei == null || imei.length() == 0) {
			imei = "unknown";
		}
		return imei;
	}

	/**
	 * Falls back the same way as getImei: an exception, null or empty subscriber id gives
	 * "unknown".
	 */
	public static String getImsi(Context context) {
		String imsi = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = telephonyManager.getSubscriberId();
		} catch (Exception e) {

		}
		if (imsi == null || imsi.length() == 0) {
			imsi = "unknown";
		}
		return imsi;
	}

	/**
	 * An exception from the network helper, or a null or empty result, both give "unknown".
	 */
	public static String getNetType(Context context) {
		String netType = null;
		try {
			netType = NetworkControl.getNetTypeString(context);

		} catch (Exception e) {

		}
		if (netType == null || netType.length() == 0) {
			netType = "unknown";
		}
		return netType;
	}

	/**
	 * Returns the device model name from Build.
	 */
	public static String getMode() {
		return android.os.Build.MODEL;
	}

	/**
	 * Returns the user-visible OS version string, for example "4.4.2".
	 */
	public static String getSdk() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Reads the host app's versionName. A null or empty name and any lookup exception both return
	 * "unknown".
	 */
	public static String getYxVersion(Context context) {
		String yxVerion;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm
					.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			yxVerion = pi.versionName;
			if (yxVerion == null || yxVerion.length() <= 0) {
				return "unknown";
			}
			return yxVerion;
		} catch (Exception e) {
			yxVerion = "unknown";
			e.printStackTrace();
		}
		return yxVerion;
	}

	/**
	 * Reads the host app's versionCode and returns 0 if the package lookup throws.
	 */
	public static int getYxVersionCode(Context context) {
		int yxVerion;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm
					.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			yxVerion = pi.versionCode;
			return yxVerion;
		} catch (Exception e) {
			yxVerion = 0;
			e.printStackTrace();
		}
		return yxVerion;
	}

	/**
	 * The fallback string is used only when an exception is thrown. Whatever getMacAddress
	 * returns, including null, is passed through unchanged.
	 */
	public static String getLocalMacAddress(Context context) {
		String macAddress = "unkown";
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macAddress = info.getMacAddress();
		} catch (Exception e) {

		}
		return macAddress;
	}

	/**
	 * Reads the manifest meta-data entry "QP_CHANNEL" and maps an empty or null result to
	 * "default".
	 */
	public static String getChannelId(Context context) {
		String channel_id = getCustomMetaDataValue(context, "QP_CHANNEL");
		if (channel_id == null || channel_id.length() == 0) {
			return "default";
		}
		return channel_id;
	}

	private static String getCustomMetaDataValue(Context context, String key) {
		String value = "default";
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null) {
				if (applicationInfo.metaData != null) {
					// Bundle.get returns an Object, so a numeric meta-data value is turned into
					// its string form. If the key is absent, get returns null and toString throws.
					// The catch then keeps value as "default".
					value = applicationInfo.metaData.get(key).toString();
				}
			}
		} catch (Exception e) {

		}
		return value;
	}

	/**
	 * Wraps the fields under "stat" and adds the caller's pair at the top level. For example,
	 * toJsonString("token","abc") gives {"stat":{...},"token":"abc"}. A key of "stat" replaces the
	 * wrapper, a null value leaves the key out, and a null field such as mac is omitted. A JSON
	 * error returns null.
	 */
	public String toJsonString(String key, String value) {
		String json = null;
		try {
			JSONObject object = new JSONObject();
			JSONObject temp = new JSONObject();
			temp.put("imei", IMEI);
			temp.put("imsi", IMSI);
			temp.put("net_type", netType);
			temp.put("mode", mode);
			temp.put("sdk", sdk);
			temp.put("productVersion", productVersion);
			temp.put("mac", mac);
			temp.put("cid", channel_id);
			temp.put("product", product);
			temp.put("operation", operation);
			temp.put("resourceId", resourceId);
			object.put("stat", temp);
			object.put(key, value);
			return object.toString();

		} catch (Exception e) {

		}

		return json;
	}

	/**
	 * Same fields and key names as the wrapped form, returned as one flat object. A JSON error
	 * returns null.
	 */
	public String toJsonString() {
		String json = null;
		try {
			JSONObject temp = new JSONObject();
			temp.put("imei", IMEI);
			temp.put("imsi", IMSI);
			temp.put("net_type", netType);
			temp.put("mode", mode);
			temp.put("sdk", sdk);
			temp.put("productVersion", productVersion);
			temp.put("mac", mac);
			temp.put("cid", channel_id);
			temp.put("product", product);
			temp.put("operation", operation);
			temp.put("resourceId", resourceId);
			return temp.toString();

		} catch (Exception e) {

		}

		return json;
	}

	/**
	 * Builds a query string that starts with "?", such as
	 * ?productCode=qipa_sdk&productVersion=2.5.0&sdk=..., appending values as stored. It uses
	 * "productCode" and "model" where the JSON forms use "product" and "mode", and it omits
	 * resourceId.
	 */
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("?");
		b.append("productCode=");
		b.append(product);
		b.append("&");
		b.append("productVersion=");
		b.append(productVersion);
		b.append("&");
		b.append("sdk=");
		b.append(sdk);
		b.append("&");
		b.append("net_type=");
		b.append(netType);
		b.append("&");
		b.append("cid=");
		b.append(channel_id);
		b.append("&");
		b.append("imei=");
		b.append(IMEI);
		b.append("&");
		b.append("imsi=");
		b.append(IMSI);
		b.append("&");
		b.append("model=");
		b.append(mode);
		b.append("&");
		b.append("mac=");
		b.append(mac);
		b.append("&");
		b.append("operation=");
		b.append(operation);
		return b.toString();
	}

	/**
	 * Returns a fresh map without imsi, cid or resourceId. The number fields are stored as
	 * strings.
	 */
	public HashMap<String, String> toMap() {
		HashMap<String, String> temp = new HashMap<String, String>();
		temp.put("imei", IMEI);
		temp.put("net_type", netType);
		temp.put("mode", mode);
		temp.put("sdk", sdk);
		temp.put("productVersion", "" + productVersion);
		temp.put("mac", mac);
		temp.put("product", product);
		temp.put("operation", "" + operation);
		return temp;
	}

	/**
	 * Adds cid, unlike toMap, but omits operation, imsi and resourceId.
	 */
	public RequestParams toRequestParams() {
		RequestParams temp = new RequestParams();
		temp.put("imei", IMEI);
		temp.put("net_type", netType);
		temp.put("mode", mode);
		temp.put("sdk", sdk);
		temp.put("productVersion", productVersion);
		temp.put("mac", mac);
		temp.put("product", product);
		temp.put("cid", channel_id);
		return temp;
	}

	/**
	 * Omits mode, cid, imsi and resourceId, and keeps entries in insertion order.
	 */
	public List<NameValuePair> toNameValuePair() {
		List<NameValuePair> temp = new ArrayList<NameValuePair>();
		temp.add(new BasicNameValuePair("imei", IMEI));
		temp.add(new BasicNameValuePair("net_type", netType));
		temp.add(new BasicNameValuePair("sdk", sdk));
		temp.add(new BasicNameValuePair("productVersion", "" + productVersion));
		temp.add(new BasicNameValuePair("mac", mac));
		temp.add(new BasicNameValuePair("product", product));
		temp.add(new BasicNameValuePair("operation", "" + operation));
		return temp;
	}

	/**
	 * Fills the caller's map in place and returns that same instance. Any existing entries with
	 * these keys are overwritten, and the version goes under "version".
	 */
	public HashMap<String, String> toMap(HashMap<String, String> temp) {
		temp.put("imei", IMEI);
		temp.put("net_type", netType);
		temp.put("mode", mode);
		temp.put("sdk", sdk);
		temp.put("version", "" + productVersion);
		temp.put("mac", mac);
		temp.put("product", product);
		temp.put("operation", "" + operation);
		return temp;
	}

}
