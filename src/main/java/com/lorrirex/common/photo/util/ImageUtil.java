/*
 * Stamps text near a bitmap's bottom-right corner on a copy, converting dp sizes and padding to
 * pixels with the screen density.
 */
package com.lorrirex.common.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageUtil {

	/**
	 * 在图片右下角画文字, 返回画好的副本, 原图不变.
	 *
	 * @param size 文字大小(dp)
	 * @param paddingRight 文字离右边的距离(dp)
	 * @param paddingBottom 文字离底边的距离(dp)
	 */
	public static Bitmap drawTextToRightBottom(Context context, Bitmap bitmap, String text, int size, int color,
											   int paddingRight, int paddingBottom) {
		float scale = context.getResources().getDisplayMetrics().density;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(size * scale);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(copy);
		// Text bounds are measured from the baseline origin, so subtracting bounds.right and
		// bounds.bottom sets the text's edges the padding in from the corner; at density 2, a
		// padding of 10 dp becomes 20 px.
		canvas.drawText(text, copy.getWidth() - bounds.right - paddingRight * scale,
				copy.getHeight() - bounds.bottom - paddingBottom * scale, paint);
		return copy;
	}
}
