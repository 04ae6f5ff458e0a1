/*
 * Wraps one android.hardware.Camera for a scanning screen. openCamera must come first, then
 * setPreviewSize, setPreviewDisplay and initDisplay. setPreviewSize and setPreviewDisplay use
 * mCamera without a null check, and getViewfinder uses the stored preview size, which stays 0
 * until setPreviewSize runs. closeCamera ends a session, and the methods that check mCamera then
 * do nothing.
 */
package com.ym.cc.drivingl.controler;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The camera behind CC_CameraActivity: opens it, fits the preview size to the screen, focuses,
 * and hands each requested preview frame to the handler as message 200.
 */
public class CameraManager {
	private static final String TAG = "cc_smart";
	private static final int MSG_FRAME = 200;

	private final Context mContext;
	private final Handler mHandler;
	private Camera mCamera;
	private int mPreviewWidth;
	private int mPreviewHeight;

	private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// The frame's byte array itself travels as the message object, so the handler receives
			// the camera's buffer.
			mHandler.obtainMessage(MSG_FRAME, data).sendToTarget();
		}
	};

	private final Camera.AutoFocusCallback mFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Log.d(TAG, "focused: " + success);
		}
	};

	public CameraManager(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void openCamera() {
		// With no argument, Camera.open opens the first back-facing camera and returns null when
		// there is none, which this turns into an exception.
		mCamera = Camera.open();
		if (mCamera == null) {
			throw new IllegalStateException("no back-facing camera");
		}
	}

	public boolean cameraOpened() {
		return mCamera != null;
	}

	public void closeCamera() {
		if (mCamera != null) {
			// The frame callback is detached before stopping and releasing, and the field is
			// nulled so cameraOpened reports false.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * The result of setFlash is dropped, so a mode the device lacks is ignored without notice.
	 */
	public void setCameraFlashModel(String mode) {
		setFlash(mode);
	}

	public boolean openFlashlight() {
		return setFlash(Parameters.FLASH_MODE_TORCH);
	}

	public boolean closeFlashlight() {
		return setFlash(Parameters.FLASH_MODE_OFF);
	}

	/** False when the camera is closed or does not offer the mode. */
	private boolean setFlash(String mode) {
		if (mCamera == null) {
			return false;
		}
		Parameters p = mCamera.getParameters();
		List<String> modes = p.getSupportedFlashModes();
		// getSupportedFlashModes returns null on devices without a flash.
		if (modes == null || !modes.contains(mode)) {
			return false;
		}
		p.setFlashMode(mode);
		mCamera.setParameters(p);
		return true;
	}

	/** The largest preview size that fits the screen (sides compared long to long), else the smallest. */
	public void setPreviewSize() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Sides are compared long to long, so orientation does not matter. On a 1080x1920 screen,
		// 1920x1080 fits but 2560x1440 does not.
		int screenLong = Math.max(dm.widthPixels, dm.heightPixels);
		int screenShort = Math.min(dm.widthPixels, dm.heightPixels);
		Parameters p = mCamera.getParameters();
		Camera.Size best = null;
		Camera.Size smallest = null;
		for (Camera.Size s : p.getSupportedPreviewSizes()) {
			int area = s.width * s.height;
			if (smallest == null || area < smallest.width * smallest.height) {
				smallest = s;
			}
			boolean fits = Math.max(s.width, s.height) <= screenLong && Math.min(s.width, s.height) <= screenShort;
			if (fits && (best == null || area > best.width * best.height)) {
				best = s;
			}
		}
		// When no size fits the screen, the smallest by area is used even though it is larger than
		// the screen on some side.
		Camera.Size size = best != null ? best : smallest;
		p.setPreviewSize(size.width, size.height);
		mCamera.setParameters(p);
		// Kept so getViewfinder and the getters use the size actually set.
		mPreviewWidth = size.width;
		mPreviewHeight = size.height;
	}

	public int getPreviewWidth() {
		return mPreviewWidth;
	}

	public int getPreviewHeight() {
		return mPreviewHeight;
	}

	public void setPreviewDisplay(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(TAG, "preview display", e);
		}
	}

	public void initDisplay() {
		if (mCamera != null) {
			mCamera.startPreview();
		}
	}

	/** The finder, given in thousandths of the frame, in preview pixels. */
	public Rect getViewfinder(Rect finder) {
		// Multiplies before dividing so integer division loses less. With a preview 1280 wide, a
		// left edge of 100 thousandths gives 100 * 1280 / 1000 = 128.
		return new Rect(finder.left * mPreviewWidth / 1000, finder.top * mPreviewHeight / 1000,
				finder.right * mPreviewWidth / 1000, finder.bottom * mPreviewHeight / 1000);
	}

	public void autoFocus() {
		if (mCamera != null) {
			try {
				// Camera.autoFocus throws a RuntimeException when focusing cannot start; here that
				// is only logged.
				mCamera.autoFocus(mFocusCallback);
			} catch (RuntimeException e) {
				Log.e(TAG, "autofocus", e);
			}
		}
	}

	/** Focuses and asks for the next preview frame. */
	public void autoFocusAndPreviewCallback() {
		if (mCamera != null) {
			// The callback is one-shot, so each call yields at most one frame, and the next frame
			// needs another call.
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
			autoFocus();
		}
	}
}
