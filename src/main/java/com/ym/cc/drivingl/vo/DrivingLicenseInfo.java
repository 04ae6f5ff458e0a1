package com.ym.cc.drivingl.vo;

import java.io.Serializable;

/**
 * The result of a driving licence scan as an Intent extra: the image path and the fields as GBK-encoded JSON.
 */
public class DrivingLicenseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imgPath;         //image path

	private byte[]  charInfo;           //fields as GBK JSON

	public String getImgPath(){
		return imgPath;
	}
	public void setImgPath(String imgPath){
		this.imgPath = imgPath;
	}
	public byte[] getCharInfo(){
		return charInfo;
	}
	public void setCharInfo(byte[] charInfo){
		this.charInfo = charInfo;
	}
}
