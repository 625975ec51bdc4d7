/*
 * Downloads a bitmap by URL and keeps each decoded result in a process-wide map keyed by the URL
 * string, so later calls for that URL skip the network. The lock guards only the lookup and the
 * store, so two threads asking for a new URL may both download it, and the later put wins.
 */
package com.caldavel.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载网络图片，已加载的图片缓存在内存中
 */
public class ImageUtils {
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static Bitmap getBitmap(String url) {
		if (url == null) {
			return null;
		}
		synchronized (cache) {
			Bitmap cached = cache.get(url);
			if (cached != null) {
				return cached;
			}
		}
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			// A bad URL, a timeout or undecodable data all end in null, which is not cached, so
			// the next call for that URL tries again.
			bitmap = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (bitmap != null) {
			synchronized (cache) {
				cache.put(url, bitmap);
			}
		}
		return bitmap;
	}
}
