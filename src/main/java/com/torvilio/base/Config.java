/*
 * Flash-mode setting placeholder: reading always returns the camera's automatic flash mode, and
 * saving does nothing.
 */
package com.torvilio.base;

import android.content.Context;
import android.hardware.Camera;

public class Config {

	public static String getFlashMode(Context context) {
		return Camera.Parameters.FLASH_MODE_AUTO;
	}

	public static void saveFlashMode(Context context, String value) {
	}
}
