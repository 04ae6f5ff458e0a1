/*
 * Decodes an image file at reduced resolution and returns it as JPEG bytes. getIconByte reads only
 * the file's dimensions into widthOrg and heightOrg, asks computeSampleSize for a factor at two
 * minimum side lengths, and decodes with the larger one. computeSampleSize rounds the raw factor
 * that computeInitialSampleSize derives from a pixel budget and a minimum side. The decoded bitmap
 * is recycled before returning, so callers get only the byte array.
 */
package com.torvilio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class RecoImageView extends ImageView{

	private SoftReference<Bitmap> bitmapTemp;//临时图片
	private int widthOrg = 0;//原始宽
	private int heightOrg = 0;//原始高
	public RecoImageView(Context context) {
		super(context);
	}
	public RecoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public RecoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImagePath(String path,int width,int height){
		
	}
	/**
	 * 根据路径加载图片，压缩后返回JPEG字节。
	 * @param filePath 文件路径
	 */
	public byte[] getIconByte(String filePath){
		ByteArrayOutputStream baos = null;
		// Original dimensions are read from each file, so every call scales by its own image.
		{
			// inJustDecodeBounds makes this decode fill only outWidth and outHeight, allocating no
			// pixels.
			BitmapFactory.Options opts = new BitmapFactory.Options();
	        opts.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(filePath,opts);
	        widthOrg = opts.outWidth;
	        heightOrg = opts.outHeight;
		}
        BitmapFactory.Options opts = new BitmapFactory.Options(); 
        int scalew = 0,scaleh = 0;
        opts.outWidth = widthOrg;//原始宽度
        opts.outHeight = heightOrg;//原始高度
        // Example: a 4000x3000 file with a 4800-pixel budget gives a lower bound of
        // ceil(sqrt(12,000,000/4800)) = 50. Side 60 gives an upper bound of 50 and side 80 gives
        // 37, below the lower bound, so both return 50, which rounds to 56.
        scalew = computeSampleSize(opts,60,800*6);
        scaleh = computeSampleSize(opts,80,800*6);
        opts.inSampleSize = scalew > scaleh ? scalew: scaleh;
        //调整大小
        opts.inJustDecodeBounds = false;
        // The local keeps the bitmap strongly reachable, so the soft reference cannot be cleared
        // while it is compressed and recycled.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        bitmapTemp = new SoftReference<Bitmap>(bitmap);
        // decodeFile returns null when the file is missing or cannot be decoded, so the field is
        // cleared and null returned.
        if (bitmap == null) {
        	bitmapTemp = null;
        	return null;
        }
        try {
        	baos = new ByteArrayOutputStream();
        	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			baos.close();
        	return baos.toByteArray();
		} catch (IOException e) {
			return null;
		}finally{
			// Runs after toByteArray has copied the JPEG data, so recycling the bitmap leaves the
			// returned array intact.
			bitmap.recycle();
			bitmapTemp = null;
		}
	}
	/**
	 * Raw factors up to 8 are raised to the next power of two (5 becomes 8), and larger ones to
	 * the next multiple of 8 (50 becomes 56).
	 */
	public static int computeSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels){
		
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8){
			
			roundedSize = 1;
			while (roundedSize < initialSize){
				roundedSize <<= 1;
			}
			
		}else {
			
			roundedSize = (initialSize + 7) / 8 * 8;
			
		}

		return roundedSize;
	}
	/**
	 * lowerBound is the smallest factor keeping w*h/factor² within maxNumOfPixels, and upperBound
	 * is the largest keeping both sides at least minSideLength; -1 turns off either bound.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels){
		
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 :(int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 512 : (int) Math.min(Math.floor(w / minSideLength),Math.floor(h / minSideLength));

		if (upperBound < lowerBound){
			
			// return the larger one when there is no overlapping zone.
			return lowerBound;
			
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)){
			
			return 1;
			
		} else if (minSideLength == -1){
			
			return lowerBound;
			
		} else {
			
			return upperBound;
		}
	}

}
