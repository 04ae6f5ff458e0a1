/*
 * Pairs each device type with a byte code and a name, and valueOf(byte) reverses that mapping.
 */
package com.lorrirex.common.enums;

/**
 * 设备类型
 */
public enum DeviceType {
	Android_Phone((byte) 1, "Android_Phone"),
	Android_Pad((byte) 2, "Android_Pad");

	private byte mValue;
	private String mName;

	private DeviceType(byte value, String name) {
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
	 * Any byte other than 2 gives Android_Phone.
	 */
	public static DeviceType valueOf(byte value) {
		DeviceType dt;
		switch (value) {
		case 2:
			dt = Android_Pad;
			break;
		default:
			dt = Android_Phone;
			break;
		}

		return dt;
	}
}
