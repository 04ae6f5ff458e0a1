/*
 * Pairs each device category with a byte code, and valueOf(byte) reverses that mapping.
 */
package com.lorrirex.common.enums;

/**
 * 设备类别
 */
public enum DeviceCategory {
	None((byte)-1),
	PC((byte)1),
	Mobile((byte)2),
	BS((byte)4),
	CS((byte)8);
	
	private byte mValue;
	
	private DeviceCategory(byte value) {
		mValue = value;
	}
	
	public byte value() {
		return mValue;
	}
	
	/**
	 * Only exact codes match, so a byte of 3, or None's own -1, reaches default and returns None.
	 */
	public static DeviceCategory valueOf(byte value) {
		DeviceCategory dc;
		switch (value) {
		case 1:
			dc = PC;
			break;
		case 2:
			dc = Mobile;
			break;
		case 4:
			dc = BS;
			break;
		case 8:
			dc = CS;
			break;
		default:
			dc = None;
			break;
		}
		
		return dc;
	}
}
