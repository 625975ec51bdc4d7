/*
 * Encrypts and decrypts stored strings with DES in ECB mode with PKCS5 padding, using a key built
 * from a fixed 8-byte constant. Ciphertext travels as Base64 without line breaks, and reencrypt
 * reverses encrypt. Every exception is caught, including a null input, so callers get "" instead
 * of an error.
 */
package com.caldavel.sdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 本地保存的用户名、密码、token 的 DES 加解密，密文为 Base64 文本
 */
public class DESUtils {
	// 8 字节密钥
	private static final String KEY = "qpsdkdes";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
	private static final String CHARSET = "UTF-8";

	private static SecretKey getKey() throws Exception {
		DESKeySpec spec = new DESKeySpec(KEY.getBytes(CHARSET));
		// DESKeySpec takes the first 8 bytes of the array as the key, which the constant exactly
		// fills.
		return SecretKeyFactory.getInstance("DES").generateSecret(spec);
	}

	/**
	 * 加密，失败返回 ""
	 */
	public static String encrypt(String data) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			byte[] bytes = cipher.doFinal(data.getBytes(CHARSET));
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 解密，失败返回 ""
	 */
	public static String reencrypt(String data) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey());
			byte[] bytes = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
			return new String(bytes, CHARSET);
		} catch (Exception e) {
			return "";
		}
	}
}
