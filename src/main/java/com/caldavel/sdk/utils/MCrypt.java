/*
 * Lazily created singleton that AES/CBC-encrypts UTF-8 text with a fixed key and IV and returns
 * the ciphertext as lowercase hex through MD5.hex.
 */
package com.caldavel.sdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC 加密，结果为小写十六进制文本
 */
public class MCrypt {
	private static final String KEY = "qpsdk_mcrypt_key";
	private static final String IV = "qpsdk_mcrypt_iv_";
	private static MCrypt instance;

	private SecretKeySpec keySpec;
	private IvParameterSpec ivSpec;

	private MCrypt() {
		try {
			keySpec = new SecretKeySpec(KEY.getBytes("US-ASCII"), "AES");
			ivSpec = new IvParameterSpec(IV.getBytes("US-ASCII"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized MCrypt getInstance() {
		if (instance == null) {
			instance = new MCrypt();
		}
		return instance;
	}

	public String encrypt(String text) throws Exception {
		// Each call gets its own Cipher, so calls on the shared instance share no cipher state.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		// PKCS5 padding rounds up to whole 16-byte blocks: 5 input bytes give 16 output bytes,
		// which is 32 hex characters.
		byte[] bytes = cipher.doFinal(text.getBytes("UTF-8"));
		return MD5.hex(bytes);
	}
}
