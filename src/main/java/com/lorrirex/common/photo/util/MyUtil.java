/*
 * Captures a View as a bitmap and writes bitmaps to disk as JPEG.
 */
package com.lorrirex.common.photo.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

public class MyUtil {

	/**
	 * 把View当前的样子画成一张图片.
	 */
	public static Bitmap getScreenShot(View view) {
		// Uses the view's laid-out size; before layout both are 0, and createBitmap rejects a zero
		// size.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 把图片以JPEG格式写到path.
	 */
	public static void writeBitmap(String path, Bitmap bitmap) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			// JPEG quality is 90 of 100. A false result from compress becomes an IOException, and
			// the finally block closes the stream either way.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("JPEG encoding failed: " + path);
			}
		} finally {
			out.close();
		}
	}
}
