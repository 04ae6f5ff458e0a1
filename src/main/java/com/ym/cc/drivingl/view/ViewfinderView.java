package com.ym.cc.drivingl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a card-shaped finder centred on the preview frame, a moving scan line (one step per
 * message 100) and the number line the engine found.
 */
public class ViewfinderView extends View {
	private static final int MSG_SCAN = 100;

	private final Paint mPaint = new Paint();
	private final Rect mFinder = new Rect();
	private int mFrameWidth;
	private int mFrameHeight;
	private int mScan;
	private int mLine;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Fits an ID-1 card (85.6 x 54 mm) at 80% into a w x h frame and starts the scan line. */
	public void initFinder(int w, int h, Handler handler) {
		int fw = w * 8 / 10;
		int fh = fw * 540 / 856;
		if (fh > h * 8 / 10) {
			fh = h * 8 / 10;
			fw = fh * 856 / 540;
		}
		mFinder.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
		mFrameWidth = w;
		mFrameHeight = h;
		handler.removeMessages(MSG_SCAN);
		handler.sendEmptyMessage(MSG_SCAN);
		invalidate();
	}

	/** The finder in thousandths of the frame. */
	public Rect getFinder() {
		return new Rect(mFinder.left * 1000 / mFrameWidth, mFinder.top * 1000 / mFrameHeight,
				mFinder.right * 1000 / mFrameWidth, mFinder.bottom * 1000 / mFrameHeight);
	}

	public void scan() {
		mScan = mFinder.height() > 0 ? (mScan + 2) % mFinder.height() : 0;
		invalidate();
	}

	/** line: the number line's top in thousandths of the finder height, 0 for none. */
	public void setLineRect(int line) {
		mLine = line;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate((getWidth() - mFrameWidth) / 2, (getHeight() - mFrameHeight) / 2);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(mFinder, mPaint);
		mPaint.setColor(Color.GREEN);
		canvas.drawLine(mFinder.left, mFinder.top + mScan, mFinder.right, mFinder.top + mScan, mPaint);
		if (mLine > 0) {
			int y = mFinder.top + mFinder.height() * mLine / 1000;
			mPaint.setColor(Color.YELLOW);
			canvas.drawRect(mFinder.left, y, mFinder.right, y + mFinder.height() / 8, mPaint);
		}
		canvas.restore();
	}
}
