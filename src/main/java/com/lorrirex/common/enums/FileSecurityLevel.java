/*
 * Gives each file security level a byte code, and valueOf(byte) maps codes back to constants.
 */
package com.lorrirex.common.enums;

/**
 * 文件安全级别
 */
public enum FileSecurityLevel {
	Normal((byte) 0);

	private byte mValue;

	private FileSecurityLevel(byte value) {
		mValue = value;
	}

	public byte value() {
		return mValue;
	}

	/**
	 * Every byte gives Normal, the only level.
	 */
	public static FileSecurityLevel valueOf(byte value) {
		return Normal;
	}
}
