/*
 * Encrypts and decrypts strings with AES under one fixed key built once in the static block, and
 * carries the ciphertext as Base64 text. Parser calls decrypt to turn scanned code data back into
 * plain text, and encrypt produces that same form.
 */
package com.lorrirex.common.app.qrcode;

import android.util.Base64;

import com.lorrirex.common.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Cipher {
	private static final String TAG = Cipher.class.getSimpleName();
	private static final String CHARSET_NAME = "UTF-8";
	private static final String DEFAULT_ALGORITHM = "AES";
	private static final String DEFAULT_SECRET_KEY = "SECRET_KEY_HERE_";
	/**
	 * Shared by both methods and built from the constant's UTF-8 bytes, so that byte count must be
	 * one AES accepts (16, 24 or 32). If building it fails it stays null.
	 */
	private static SecretKey mSecretKey;
	
	static {
		try {
			mSecretKey = new SecretKeySpec(
					DEFAULT_SECRET_KEY.getBytes(CHARSET_NAME),
					DEFAULT_ALGORITHM);
		} catch (UnsupportedEncodingException e) {
			Logger.e(TAG, "Failed to create SecretKeySpec.", e);
		}
	}

	/**
	 * 使用AES算法对字符串进行加密，并对加密后的数据采用Base64编码。
	 * 
	 * @param data
	 *            需要加密的字符串
	 * @return 加密后的字符串
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws UnsupportedEncodingException
	 * @throws InvalidKeyException
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 */
	public static String encrypt(final String data)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			UnsupportedEncodingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		// A new Cipher is made on each call, so the static methods share no cipher state between
		// threads.
		javax.crypto.Cipher cipher = javax.crypto.Cipher
				.getInstance(DEFAULT_ALGORITHM);
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, mSecretKey);
		// data must be non-null, since getBytes on null throws NullPointerException.
		byte[] encrypt_bytes = cipher.doFinal(data.getBytes(CHARSET_NAME));
		// Base64.DEFAULT wraps long output with line breaks, and decode with DEFAULT accepts them,
		// so the two methods round-trip.
		return Base64.encodeToString(encrypt_bytes,
				Base64.DEFAULT);
	}

	/**
	 * 使用AES算法对字符串进行解密，并对加密后的数据采用Base64解码。
	 * 
	 * @param data
	 *            需要解密的字符串
	 * @return 解密后的字符串
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws InvalidKeyException 
	 */
	public static String decrypt(final String data)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException,
			UnsupportedEncodingException {
		javax.crypto.Cipher cipher = javax.crypto.Cipher
				.getInstance(DEFAULT_ALGORITHM);
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, mSecretKey);
		// Malformed Base64 makes decode throw IllegalArgumentException, an unchecked exception
		// outside the throws list.
		byte[] data_bytes = Base64.decode(data, Base64.DEFAULT);
		byte[] decrypt_bytes = cipher.doFinal(data_bytes);
		return new String(decrypt_bytes, CHARSET_NAME);
	}

}
