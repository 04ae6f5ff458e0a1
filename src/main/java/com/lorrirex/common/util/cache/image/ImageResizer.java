package com.lorrirex.common.util.cache.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files downsampled towards a requested size.
 */
public class ImageResizer {

	/**
	 * Decodes the file with the largest power-of-two sample size that keeps both sides at least
	 * reqWidth x reqHeight, e.g. 800x600 asked for 200x200 is decoded at 1/2 (400x300).
	 * 
	 * @return the bitmap, or null if the file cannot be decoded
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename,
			int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		options.inSampleSize = 1;
		while (reqWidth > 0 && reqHeight > 0
				&& options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}
}
