/*
 * Serializable holder for an image path and a byte array; setCharInfo stores the array reference
 * itself, so the caller and this object share one array.
 */
package com.ym.cc.vehicle.vo;

import java.io.Serializable;

public class VehicleInfo implements Serializable {

	private static final long serialVersionUID = 409085379395233356L;

	private String imgPath;         //image path
	
	private byte[]  charInfo;           //self-adaptive characteristics of string
	
	public String getImgPath(){
		return imgPath;
	}
	public void setImgPath(String imgPath){
		this.imgPath = imgPath;
	}
	public byte[]getCharInfo(){
		return charInfo;
	}
	public void setCharInfo(byte[] charInfo){
		this.charInfo = charInfo;
	}
	public static long getSerialversionuid(){
		return serialVersionUID;
	}
}
