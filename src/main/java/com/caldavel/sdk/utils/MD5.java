/*
 * Hashes text with MD5 and writes byte arrays as lowercase hex.
 */
package com.caldavel.sdk.utils;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * 32 位小写 MD5
	 */
	public static String String2MD5Method1(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			return hex(bytes);
		} catch (Exception e) {
			// Any failure, including null input, gives an empty string, not an exception.
			return "";
		}
	}

	/** 小写十六进制文本 */
	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			int v = b & 0xff;
			// Pads values below 16: byte 0x0a gives "0a", not "a", so every byte takes two
			// characters.
			if (v < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}
}
