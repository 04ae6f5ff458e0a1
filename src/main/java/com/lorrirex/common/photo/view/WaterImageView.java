/*
 * Watermark view whose selected state drives both drawing and touch handling. When selected,
 * onDraw adds a blue border and a red square in the top-right corner. A release inside that square
 * reports deleteClick; any other release reports selectedClick to the listener.
 */
package com.lorrirex.common.photo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 照片上的小水印. 点一下选中它(蓝框, 右上角出现红色删除角), 选中时点删除角删除它;
 * 两者都交给OnDeleteClick, 由布局处理.
 */
@SuppressLint("AppCompatCustomView")
public class WaterImageView extends ImageView {

	public interface OnDeleteClick {
		/** 水印被点中 */
		void selectedClick(int id);

		/** 水印的删除角被点中 */
		void deleteClick(int id);
	}

	private final OnDeleteClick onDeleteClick;
	private final Paint paint = new Paint();
	private final float corner;

	public WaterImageView(Context context, Drawable picture, int id, OnDeleteClick onDeleteClick) {
		super(context);
		// newDrawable gives this view its own drawable instance, so watermarks made from one
		// picture don't share one drawable object.
		setImageDrawable(picture.getConstantState().newDrawable());
		setId(id);
		this.onDeleteClick = onDeleteClick;
		// The corner square is 12 dp; at density 3 it is 36 px.
		corner = 12 * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * @param isClick 1为选中样式, 0为普通样式
	 */
	public void setIsClick(int isClick) {
		setSelected(isClick == 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isSelected()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(Color.BLUE);
			canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.RED);
			canvas.drawRect(getWidth() - corner, 0, getWidth(), corner, paint);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The corner counts only while selected: x at or past width minus corner, and y no
			// more than corner from the top.
			if (isSelected() && event.getX() >= getWidth() - corner && event.getY() <= corner) {
				onDeleteClick.deleteClick(getId());
			} else {
				onDeleteClick.selectedClick(getId());
			}
		}
		// Returning true consumes every event, including ACTION_DOWN, so the view keeps receiving
		// the gesture through to ACTION_UP.
		return true;
	}
}
