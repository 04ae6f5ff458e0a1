package com.ym.cc.drivingl.controler;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;

import com.torvilio.manager.StringManager;
import com.ym.cc.drivingl.engine.OcrEngine;
import com.ym.cc.drivingl.vo.DrivingLicenseInfo;
import com.ym.idcard.reg.NativeOcrJz;

import java.util.Arrays;

/**
 * Starts the driving-licence engine with assets/license.info and feeds it preview frames. The
 * handler gets 203 (engine expired), 204 (licence refused) or 205 (start failed) when the start
 * fails, then for each frame 201 once the licence is read, else 207 with the scan line.
 */
public class OcrManager {
	private static final int OCR_LAN_CHINESE_SIMPLE = 2;

	private final Handler mHandler;
	private final OcrEngine mEngine;
	private final NativeOcrJz mOcr = new NativeOcrJz();
	private final long[] mPPEngine = new long[1];
	private final byte[] mResult = new byte[1024];
	private boolean mStarted;

	public OcrManager(Handler handler, Context context) {
		mHandler = handler;
		mEngine = new OcrEngine(handler);
		int ret = mOcr.startBCR(mPPEngine, StringManager.convertUnicodeToAscii(""),
				StringManager.convertUnicodeToAscii(""), OCR_LAN_CHINESE_SIMPLE, StringManager.readLicense(context));
		mStarted = ret == 1;
		if (!mStarted) {
			mHandler.sendEmptyMessage(ret == 100 ? 203 : ret == 200 ? 204 : 205);
		}
	}

	/** Frames that come while the engine is not started are dropped. */
	public void recognBC(byte[] data, int width, int height, Rect rect) {
		if (!mStarted) {
			return;
		}
		if (mEngine.RecYuvImg(data, width, height, rect, mResult) == 1) {
			mHandler.sendEmptyMessage(201);
			return;
		}
		// the number line's top, in thousandths of the finder height; 0 when none is found
		int[] line = new int[4];
		int at = mEngine.GetCardNumRectThread(line) == 1 ? (line[1] - rect.top) * 1000 / rect.height() : 0;
		mHandler.obtainMessage(207, at).sendToTarget();
	}

	/** Saves the frame that was read to path and closes the engine. */
	public DrivingLicenseInfo getResult(String path) {
		mEngine.saveImgJpg(mEngine.GetTrnImageThread(), path);
		int n = 0;
		while (n < mResult.length && mResult[n] != 0) {
			n++;
		}
		DrivingLicenseInfo info = new DrivingLicenseInfo();
		info.setImgPath(path);
		info.setCharInfo(Arrays.copyOf(mResult, n));
		mOcr.closeBCR(mPPEngine);
		mStarted = false;
		return info;
	}
}
