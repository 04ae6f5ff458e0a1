/*
 * Runs a camera preview screen that reads a driving licence from live frames and returns the
 * result to the caller. onCreate opens the camera, sizes the SurfaceView to the largest scaled
 * copy of the preview size that fits the display, and registers the surface callbacks. Once the
 * surface exists, one Handler drives a timed message loop: focus requests, frame processing
 * through OcrManager, and scan line updates all run on the main thread. A finished read (201) ends
 * the screen with RESULT_OK, engine errors (203 to 205) end it with a toast, and cancel returns
 * result code 998.
 */
package com.ym.cc.drivingl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ym.cc.driving.license.R;
import com.ym.cc.drivingl.controler.CameraManager;
import com.ym.cc.drivingl.controler.OcrManager;
import com.ym.cc.drivingl.view.ViewfinderView;
import com.ym.cc.drivingl.vo.DrivingLicenseInfo;

import java.lang.ref.WeakReference;

public class CC_CameraActivity extends Activity implements SurfaceHolder.Callback {
	public static final String KEY_DATA = "data";
	public static final String KEY_PATH = "path";
	private Handler mHandler;
	private SurfaceView sv_preview;
	private ViewfinderView finderView;
	private Button btnCancel;
	private Button btnFlash;
	private String mFilePath;
	private SurfaceHolder surfaceHolder;
	private CameraManager cameraManager;
	private OcrManager ocrManager;
	private TextView barcode_line;
	private Rect rect;
	private Animation barcodeAnimation;
	private final String TAG = "cc_smart";

	/**
	 * Only the first 206 message uses this flag; it is cleared there, so every later 206 asks for
	 * a focused frame instead.
	 */
	private boolean autoFocus = true;
	private boolean cameraError = false;
	/**
	 * Opens the camera off the main thread; a failure only sets cameraError, which onCreate reads
	 * after join() returns.
	 */
	private Thread mCameraOpenThread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				cameraManager.openCamera();
			} catch (Exception e) {
				e.printStackTrace();
				cameraError = true;
			}
		}
	});
	private boolean isFlashOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cc_camera);
		initView();
		// Callers may pass an image path under KEY_PATH; it is later handed to
		// OcrManager.getResult.
		mFilePath = getIntent().getStringExtra(KEY_PATH);
		if (TextUtils.isEmpty(mFilePath)) {
			mFilePath = Environment.getExternalStorageDirectory().getPath() + "/ocrVideoJZ.jpg";
		}
		mHandler = new ResultHandler(CC_CameraActivity.this);
		// shows the cancel button after a delay
		mHandler.sendEmptyMessageDelayed(10001, 1500);
		cameraManager = new CameraManager(getBaseContext(), mHandler);
		mCameraOpenThread.start();
		try {
			// join() blocks onCreate until the open finishes, so the open is effectively
			// synchronous and the cameraError write is visible here.
			mCameraOpenThread.join();
			mCameraOpenThread = null;
		} catch (Exception e) {
			e.printStackTrace();
			cameraError = true;
		}
		// finish() does not return from onCreate, so return before setParameters after a failed open.
		if (cameraError) {
			Toast.makeText(getBaseContext(), "照相机未启动！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setParameters();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void setParameters() {
		int pWidth, pHeight, wWidth, wHeight;
		cameraManager.setCameraFlashModel(Parameters.FLASH_MODE_OFF);
		cameraManager.setPreviewSize();

		pWidth = cameraManager.getPreviewWidth();
		pHeight = cameraManager.getPreviewHeight();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		wWidth = display.getWidth();
		wHeight = display.getHeight();
		if (Build.MANUFACTURER.equals("Lenovo")) {
			if (Build.MODEL.equals("IdeaTabS2110AH")) {//联想平板
				wHeight = 800;
			}
		}
		Log.d("cc_smart", "" + wWidth + "<--------W----WindowManager-----H------->" + wHeight);
		// tempWidth and tempHeight hold each trial size, while svWidth and svHeight keep the last
		// size that fit.
		int tempWidth = pWidth;
		int tempHeight = pHeight;
		int svWidth = pWidth;
		int svHeight = pHeight;
		// scalePercent is a percentage scale of the camera preview size, starting at 100%.
		float scalePercent = 100.0f;
		// The grow branch runs only when the screen is strictly larger in both dimensions; an
		// equal or smaller side takes the shrink branch.
		if (wWidth > pWidth && wHeight > pHeight) {
			// grow the preview in 1% steps while it still fits the screen
			while (wWidth > tempWidth && wHeight > tempHeight) {
				scalePercent = scalePercent + 1;
				Log.d("cc_smart", "---xx----->" + scalePercent / 100.0);
				tempWidth = (int) (pWidth * scalePercent / 100.0);
				tempHeight = (int) (pHeight * scalePercent / 100.0);
				if (wWidth > tempWidth && wHeight > tempHeight) {//相机的尺寸避免超出手机屏幕
					svWidth = tempWidth;
					svHeight = tempHeight;
				}
			}
			Log.d("cc_smart", "<------11--wWidth > pWidth && wHeight > pHeight------>");
		} else {
			// shrink the preview in 1% steps until it fits the screen
			while (tempWidth > wWidth || tempHeight > wHeight) {
				scalePercent = scalePercent - 1;
				Log.d("cc_smart", "---xx----->" + scalePercent / 100.0);
				tempWidth = (int) (pWidth * scalePercent / 100.0);
				tempHeight = (int) (pHeight * scalePercent / 100.0);
			}
			svWidth = tempWidth;
			svHeight = tempHeight;
			Log.d("cc_smart", "<-----22---tempWidth > wWidth || tempHeidht > wHeight------>");
		}
		Log.d("cc_smart", "" + svWidth + "<--------W----setParameters-----H------->" + svHeight);
		ViewGroup.LayoutParams param = sv_preview.getLayoutParams();
		param.width = svWidth;
		param.height = svHeight;
		sv_preview.getHolder().setFixedSize(svWidth, svHeight);
		sv_preview.setLayoutParams(param);
		surfaceHolder = sv_preview.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The viewfinder is laid out in the same surface size, and getViewfinder later maps it
		// back to the camera frame.
		finderView.initFinder(svWidth, svHeight, mHandler);
	}

	private void initView() {
		sv_preview = (SurfaceView) this.findViewById(R.id.camera_sv);
		finderView = (ViewfinderView) this.findViewById(R.id.camera_finderView);
		btnCancel = (Button) this.findViewById(R.id.bt_cancel);
		btnFlash = (Button) this.findViewById(R.id.bt_flash);
		btnFlash.setOnClickListener(listener);
		// Stays hidden until message 10001 arrives.
		btnCancel.setVisibility(View.INVISIBLE);
		btnCancel.setOnClickListener(listener);
		barcode_line = (TextView) this.findViewById(R.id.camera_barcode_line);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.bt_cancel) {
				setResult(998);
				finish();
			} else if (id == R.id.bt_flash) {
				// The flag and the button image change only when CameraManager reports success, so
				// a failed toggle leaves the state as it was.
				if (isFlashOn == true) {
					if (cameraManager.closeFlashlight()) {
						btnFlash.setBackgroundDrawable(getResources().getDrawable(R.drawable.flash_on_s));
						isFlashOn = false;
					}
				} else {
					if (cameraManager.openFlashlight()) {
						btnFlash.setBackgroundDrawable(getResources().getDrawable(R.drawable.flash_off_s));
						isFlashOn = true;
					}
				}
			}
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated");
		// This reopens the camera when the surface is created again after surfaceDestroyed closed
		// it.
		if (!cameraManager.cameraOpened()) {
			cameraManager.openCamera();
			setParameters();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null) {
			Log.d(TAG, "holder.getSurface() == null");
			return;
		}
		Log.v(TAG, "surfaceChanged. w=" + width + ". h=" + height);
		surfaceHolder = holder;
		cameraManager.setPreviewDisplay(surfaceHolder);
		cameraManager.initDisplay();
		// Starts the focus and capture loop half a second after the preview is attached.
		mHandler.sendEmptyMessageDelayed(206, 500);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed");
		cameraManager.closeCamera();
		surfaceHolder = null;
	}

	/**
	 * The null check covers a teardown that happens before onCreate created the manager.
	 */
	private void finishAll() {
		if (cameraManager != null) {
			cameraManager.closeCamera();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending 206 and 202 messages are dropped so no focus or capture call runs after the
		// camera is closed.
		mHandler.removeMessages(206);
		mHandler.removeMessages(202);
		finishAll();
	}

	/**
	 * Static, and it holds the activity only weakly, so delayed messages do not keep a finished
	 * activity alive; once the activity is collected, messages are dropped.
	 */
	static class ResultHandler extends Handler {

		private final WeakReference<CC_CameraActivity> mActivity;

		ResultHandler(CC_CameraActivity activity) {
			mActivity = new WeakReference<CC_CameraActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CC_CameraActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	private void handleMessage(Message msg) {
		switch (msg.what) {
		case 200: // camera frame data
			// Created on the first frame, so the engine and the viewfinder rect exist only after
			// the camera and layout are ready.
			if (ocrManager == null) {
				ocrManager = new OcrManager(mHandler, CC_CameraActivity.this);
				rect = cameraManager.getViewfinder(finderView.getFinder());
			}
			byte[] data = (byte[]) msg.obj;
			if (data != null && data.length > 0) {
				ocrManager.recognBC(data, cameraManager.getPreviewWidth(), cameraManager.getPreviewHeight(), rect);
				// The next focused frame is asked for 100 ms after a good frame and 500 ms after
				// an empty one, which keeps the loop going.
				mHandler.sendEmptyMessageDelayed(206, 100);
			} else {
				finderView.setLineRect(0);
				Toast.makeText(getBaseContext(), "相机出现问题，请重启手机！", Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessageDelayed(206, 500);
			}
			break;
		case 100: // scan line animation
			finderView.scan();
			// Reschedules itself every 8 ms, so the scan line keeps moving until the activity is
			// destroyed.
			mHandler.sendEmptyMessageDelayed(100, 8);
			break;
		case 201: { // recognition finished
			// Pending frame and focus messages are removed first so no further frame reaches the
			// engine after the result is read.
			mHandler.removeMessages(200);
			mHandler.removeMessages(206);
			DrivingLicenseInfo info = ocrManager.getResult(mFilePath);
			Intent intent = new Intent();
			intent.putExtra(KEY_DATA, info);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
			break;
		case 206:
			if (autoFocus) {
				cameraManager.autoFocus();
				autoFocus = false;
				mHandler.sendEmptyMessageDelayed(206, 500);
				// Besides the next 206, a separate focus timer starts after 1.8 s and then repeats
				// every 2 s through message 202.
				mHandler.sendEmptyMessageDelayed(202, 1800);
			} else {
				cameraManager.autoFocusAndPreviewCallback();
			}
			break;
		case 202:
			cameraManager.autoFocus();//自动对焦
			mHandler.sendEmptyMessageDelayed(202, 2000);
			break;
		case 10001:
			btnCancel.setVisibility(View.VISIBLE);
			break;
		case 207:
			// msg.obj must be an Integer here; it is unboxed and passed to the viewfinder as the
			// scan line position.
			int line = (Integer) msg.obj;
			finderView.setLineRect(line);
			break;
		case 205:
			Toast.makeText(getBaseContext(), "引擎初始化失败！", Toast.LENGTH_LONG).show();
			finish();
			break;
		case 204:
			Toast.makeText(getBaseContext(), "授权失败！", Toast.LENGTH_LONG).show();
			finish();
			break;
		case 203:
			Toast.makeText(getBaseContext(), "引擎过期，请尽快更新！", Toast.LENGTH_LONG).show();
			finish();
			break;
		default:

			cameraManager.initDisplay();
			mHandler.sendEmptyMessageDelayed(206, 500);
			Toast.makeText(getBaseContext(), "<>" + msg.what, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
