/*
 * Gives each coarse file category a byte code and maps codes back to constants.
 */
package com.lorrirex.common.enums;

/**
 * 文件类型
 */
public enum FileCategory {
	Document((byte)0),
	Picture((byte)1),
	Compress((byte)2),
	Other((byte)3),
	Audio((byte)50),
	Video((byte)51);
	
	private byte mValue;
	
	private FileCategory(byte value) {
		mValue = value;
	}
	
	public byte value() {
		return mValue;
	}
	
	/**
	 * Other's code 3 has no case of its own, so it and any unlisted byte, such as 4, reach default
	 * and return Other.
	 */
	public static FileCategory valueOf(byte value) {
		FileCategory fc;
		switch (value) {
		case 0:
			fc = Document;
			break;
		case 1:
			fc = Picture;
			break;
		case 2:
			fc = Compress;
			break;
		case 50:
			fc = Audio;
			break;
		case 51:
			fc = Video;
			break;
		default:
			fc = Other;
			break;
		}
		
		return fc;
	}
}
