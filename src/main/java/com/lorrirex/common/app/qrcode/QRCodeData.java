/*
 * Holds what Parser decodes from a scanned code: app name, device type, numeric command code, the
 * Command derived from that code, and extra params. It is a plain mutable holder whose toString
 * gives a one-line summary of every field.
 */
package com.lorrirex.common.app.qrcode;

import com.lorrirex.common.data.entity.Command;

public class QRCodeData {
	private String mAppName;
	private int mDeviceType;
	private int mCommandCode;
	private Command mCommand;
	private String[] mParams;

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String appName) {
		mAppName = appName;
	}

	public int getDeviceType() {
		return mDeviceType;
	}

	public void setDeviceType(int deviceType) {
		mDeviceType = deviceType;
	}

	public int getCommandCode() {
		return mCommandCode;
	}

	public void setCommandCode(int commandCode) {
		mCommandCode = commandCode;
	}

	public String[] getParams() {
		return mParams;
	}

	public void setParams(String[] params) {
		mParams = params;
	}

	public Command getCommand() {
		return mCommand;
	}
	
	public void setCommand(Command command) {
		mCommand = command;
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("CommandCode: ");
		result.append(mCommandCode);
		result.append(", ");
		result.append("AppName: ");
		result.append(mAppName);
		result.append(", ");
		result.append("DeviceType: ");
		result.append(mDeviceType);
		result.append(", ");
		result.append("Command: ");
		result.append(mCommand);
		result.append(", ");
		// Params are joined with commas and the trailing comma is removed, so {a, b} prints
		// param[a,b]; a null or empty array prints param[].
		result.append("param[");
		if (mParams != null && mParams.length > 0) {
			for (String param : mParams) {
				result.append(param);
				result.append(",");
			}
			result.deleteCharAt(result.length() - 1);
		}
		result.append("]");

		return result.toString();
	}

}
