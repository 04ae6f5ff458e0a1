/*
 * Gives each file security level a byte code, and valueOf(byte) maps codes back to constants.
 */
package com.lorrirex.common.enums;

/**
 * 文件安全级别
 */
public enum FileSecurityLevel {
	Normal((byte) 0);

	private byte mVale;

	private FileSecurityLevel(byte vale) {
		mVale = vale;
	}

	public byte value() {
		return mVale;
	}

	/**
	 * Every byte gives Normal, the only level.
	 */
	public static FileSecurityLevel valueOf(byte vale) {
		return Normal;
	}
}
