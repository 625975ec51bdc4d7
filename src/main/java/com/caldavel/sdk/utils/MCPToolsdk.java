/*
 * Reads the channel from the installed APK's zip comment when the comment starts with the app key
 * and a colon; otherwise, or on any exception, it returns the default.
 */
package com.caldavel.sdk.utils;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * 从 apk 的 zip 注释中读取渠道号，注释格式为 "<appKey>:<channel>"
 */
public class MCPToolsdk {

	public static String getChannelId(Context context, String appKey, String defChannel) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
			String comment = zipFile.getComment();
			String prefix = appKey + ":";
			// Example: key "abc" and comment "abc:7" give "7"; a comment of just "abc:" is
			// rejected, so a returned channel is never empty.
			if (comment != null && comment.startsWith(prefix)
					&& comment.length() > prefix.length()) {
				return comment.substring(prefix.length());
			}
		} catch (Exception e) {
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception e) {
				}
			}
		}
		return defChannel;
	}
}
