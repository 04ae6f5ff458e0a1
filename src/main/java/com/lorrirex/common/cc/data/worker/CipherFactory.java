package com.lorrirex.common.cc.data.worker;

import com.lorrirex.common.cipher.BaseCipher;
import com.lorrirex.common.enums.CipherType;

import java.util.Arrays;

/**
 * Ciphers for the bodies of LY packets. Both ends use the default key and IV.
 */
public class CipherFactory {
	public static final CipherType DEFAULT_CIPHER_TYPE = CipherType.AES;

	private static final byte[] DEFAULT_SECRET_KEY = { 'L', 'Y', 'P', 'a', 'c', 'k', 'e', 't', 'S', 'e', 'c', 'r', 'e', 't', 'K', 'y' };
	private static final byte[] DEFAULT_IV = { 'L', 'Y', 'P', 'a', 'c', 'k', 'e', 't', 'I', 'n', 'i', 't', 'V', 'e', 'c', 't' };

	/**
	 * One 16-byte key serves every type: DES takes its first 8 bytes, DESede repeats it to 24.
	 */
	public static byte[] getDefaultSecretKey(CipherType cipherType) {
		return DEFAULT_SECRET_KEY.clone();
	}

	/**
	 * The IV is one block long: 16 bytes for AES, 8 for DES and DESede, none for the rest.
	 */
	public static byte[] getDefaultIV(CipherType cipherType) {
		switch (cipherType) {
		case AES:
			return DEFAULT_IV.clone();
		case DES:
		case DESede:
			return Arrays.copyOf(DEFAULT_IV, 8);
		default:
			return null;
		}
	}

	public static BaseCipher createCipher(CipherType cipherType, byte[] secretKey, byte[] iv) {
		return com.lorrirex.common.cipher.CipherFactory.getCipher(cipherType, secretKey, iv);
	}
}
