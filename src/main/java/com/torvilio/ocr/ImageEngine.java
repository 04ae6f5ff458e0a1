package com.torvilio.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a card image for the recognition engine: the pixels are copied to native memory, whose
 * address getDataEx hands to the engine's loadImageMem; finalize frees it.
 */
public class ImageEngine {

	static {
		System.loadLibrary("ImageEngine");
	}

	private int mComponent;
	private int mWidth;
	private int mHeight;
	private long mData;

	/**
	 * component is the bytes per pixel, 1 for grey or 3 for RGB; quality is the JPEG quality for
	 * images written back, which loading does not use.
	 */
	public boolean init(int component, int quality) {
		mComponent = component;
		return component == 1 || component == 3;
	}

	public boolean load(String path) {
		return load(BitmapFactory.decodeFile(path));
	}

	public boolean load(byte[] data) {
		return load(BitmapFactory.decodeByteArray(data, 0, data.length));
	}

	private boolean load(Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		mWidth = bitmap.getWidth();
		mHeight = bitmap.getHeight();
		int[] argb = new int[mWidth * mHeight];
		bitmap.getPixels(argb, 0, mWidth, 0, 0, mWidth, mHeight);
		bitmap.recycle();
		byte[] px = new byte[argb.length * mComponent];
		for (int i = 0; i < argb.length; i++) {
			int r = (argb[i] >> 16) & 0xff, g = (argb[i] >> 8) & 0xff, b = argb[i] & 0xff;
			if (mComponent == 1) {
				px[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
			} else {
				px[3 * i] = (byte) r;
				px[3 * i + 1] = (byte) g;
				px[3 * i + 2] = (byte) b;
			}
		}
		finalize();
		mData = toNative(px);
		return mData != 0;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getComponent() {
		return mComponent;
	}

	public long getDataEx() {
		return mData;
	}

	@Override
	public void finalize() {
		if (mData != 0) {
			free(mData);
			mData = 0;
		}
	}

	private static native long toNative(byte[] pixels);

	private static native void free(long data);
}
