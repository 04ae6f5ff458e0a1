/*
 * Image view that adds static helpers for choosing a BitmapFactory downsampling factor from an
 * image's decoded bounds. computeSampleSize gets a raw factor from computeInitialSampleSize, which
 * weighs a pixel budget against a minimum side length. It then rounds that factor to a power of
 * two up to 8, or to a multiple of 8 above that.
 */
package com.ym.vehicle.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecoImageView extends ImageView{
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		final double width = options.outWidth;
		final double height = options.outHeight;
		// The lower bound is the smallest factor that keeps width*height/factor² within the pixel
		// budget, and -1 means no budget; e.g. 4000x3000 with 1000000 pixels gives ceil(sqrt(12))
		// = 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(width * height / maxNumOfPixels));
		// The upper bound is the largest factor that keeps both sides at or above minSideLength,
		// and -1 means no minimum, giving 512.
		int upperBound = (minSideLength == -1) ? 512 : (int) Math.min(
				Math.floor(width / minSideLength),
				Math.floor(height / minSideLength));

		// When the two bounds conflict, the pixel budget wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		} else if ((maxNumOfPixels == -1) && (minSideLength == -1)){
			return 1;
		}
		else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		// Round up to a power of two, or to a multiple of 8 above 8
		int roundedSize;
		// e.g. an initial size of 5 doubles through 1, 2 and 4 to 8.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// e.g. an initial size of 10 becomes 17 / 8 * 8 = 16.
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	public void setImagePath(String imagePath,int width,int height){
	}
	public RecoImageView(Context context) {
		super(context);
	}

	public RecoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public RecoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
