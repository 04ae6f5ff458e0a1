/*
 * Gives each speed setting an int code, and valueOf(int) maps codes 0–3 back to their constants.
 */
package com.lorrirex.common.enums;

public enum MiusSpeed {
	Unknow(-1),
	Fast(0),
	Middle(1),
	Slow(2),
	Custom(3);
	
	private int mValue;
	
	private MiusSpeed(int value) {
		mValue = value;
	}
	
	public int value() {
		return mValue;
	}
	
	public static MiusSpeed valueOf(int value) {
		MiusSpeed st;
		switch (value) {
		case 0:
			st = Fast;
			break;
		case 1:
			st = Middle;
			break;
		case 2:
			st = Slow;
			break;
		case 3:
			st = Custom;
			break;
		// -1 and every other unlisted int return Unknow.
		default:
			st = Unknow;
			break;
		}
		
		return st;
	}
}
