/*
 * Maps each cipher choice to a one-byte code and a name string, and valueOf(byte) turns a code
 * back into its constant, falling back to None.
 */
package com.lorrirex.common.enums;

/**
 * 加解密类型
 */
public enum CipherType {
	None((byte) 0, ""), 
	SHIFT((byte) 1, "SHIFT"), 
	AES((byte) 2, "AES"), 
	DES((byte) 3, "DES"),
	DESede((byte) 4, "DESede");
	
	private byte mValue;
	private String mName;
	
	private CipherType(byte value, String name) {
		mValue = value;
		mName = name;
	}
	
	public byte value() {
		return mValue;
	}
	
	public String getName() {
		return mName;
	}
	
	/**
	 * Any byte outside 1–4, such as 0 or 9, gives None.
	 */
	public static CipherType valueOf(byte value) {
		CipherType ct;
		switch (value) {
		case 2:
			ct = AES;
			break;
		case 3:
			ct = DES;
			break;
		case 4:
			ct = DESede;
			break;
		case 1:
			ct = SHIFT;
			break;
		default:
			ct = None;
			break;
		}
		
		return ct;
	}
}
