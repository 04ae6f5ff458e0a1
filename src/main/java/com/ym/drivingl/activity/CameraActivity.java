/*
 * Picks a gallery image, runs driving-license recognition on it in a background thread, and
 * returns the fields to the calling activity. The order is onCreate, then selectAlbum, then
 * onActivityResult, which resolves a local file path, copying the content into the cache directory
 * when needed, and starts run(). run() writes mJiazInfo and posts the engine's recognition state
 * to a Handler that holds this activity weakly. On the main thread, handleMessage either finishes
 * with a toast or packs the fields into a DrivingLicenseInfo as GBK-encoded JSON under KEY_DATA.
 */
package com.ym.drivingl.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.ym.cc.drivingl.vo.DrivingLicenseInfo;
import com.torvilio.ocr.OcrEngine;
import com.torvilio.vo.JiazInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: the interface and initialization of the recognition;
 */
public class CameraActivity extends Activity implements Runnable {

	//返回数据Key
	public static final String KEY_DATA = "data";
	public static final String KEY_PATH = "path";
	private final int A_TYPE = 100; 		//A  AreaID
	/**
	 * Message code posted when the engine call throws or the picked image cannot be copied.
	 */
	private final int RECOGNIZE_FAIL = 10; 	//fail

	/**
	 * Written in onActivityResult before the worker thread starts, then read by run() and by
	 * createResult.
	 */
	private String mAlbumPath;
	private String mFilePath;

	private final int REQUEST_ALBUM = 200;

	private Handler mHandler;

	/**
	 * Set by the worker thread in run(); it stays null if getJZInfo throws, and createResult then
	 * emits an empty JSON object.
	 */
	private JiazInfo mJiazInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before the picker returns, because the copy-failure path in
		// onActivityResult posts to it.
		mHandler = new ResultHandler(this);
		selectAlbum();
	}

	/**
	 * interface response for recognizing;
	 * @param msg  Message
	 */
	private void handleMessage(Message msg) {
		// The default branch still finishes with RESULT_OK and a result, which may hold no fields;
		// timeout and authorization errors finish without setResult, so the caller gets
		// RESULT_CANCELED.
		switch (msg.what) {
			case OcrEngine.RECOGN_OK:
				feedbackResult();
				break;
			case OcrEngine.RECOGN_TIME_OUT:
				Toast.makeText(CameraActivity.this, "引擎过期！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case OcrEngine.RECOGN_OCRMSG_ERROR:
				Toast.makeText(CameraActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				Toast.makeText(CameraActivity.this, "图像无法识别", Toast.LENGTH_SHORT).show();
				feedbackResult();
				break;
		}
	}

	private void feedbackResult() {
		DrivingLicenseInfo dri =createResult(mJiazInfo);
		// 将结果返回给调用程序
		Intent data = new Intent();
		data.putExtra(KEY_DATA, dri);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * The map is filled only when a recognition result exists; with none, the JSON is "{}". If GBK
	 * is unsupported, the stack trace is printed and charInfo stays unset.
	 */
	private DrivingLicenseInfo createResult(JiazInfo jiazInfo){
		DrivingLicenseInfo dInfo = new DrivingLicenseInfo(); 
		dInfo.setImgPath(mAlbumPath);
		Map<String, Object> map = new HashMap<String, Object>();
		if(jiazInfo != null){
			map.put("Name", mJiazInfo.getYMname());
			map.put("Num",  mJiazInfo.getYMcardNo());
			map.put("Sex",  mJiazInfo.getYMsex());
			map.put("Birt", mJiazInfo.getYMbirthday());
			map.put("Addr", mJiazInfo.getYMaddress());
			map.put("Issue", mJiazInfo.getYMissuaedate());
			map.put("ValidPeriod", mJiazInfo.getYMvalidperiod());
			map.put("Nation",  mJiazInfo.getYMnation());
			map.put("DrivingType",mJiazInfo.getYMdrivingType());
			map.put("RegisterDate", mJiazInfo.getYMregisterDate());	
		}
		JSONObject obj = new JSONObject(map);
		try {
			dInfo.setCharInfo(obj.toString().getBytes("gbk"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		return dInfo;
	}

	@Override
	public void run() {
		// The returned state becomes the message code; a null result throws on getYMrecognState
		// and is reported as RECOGNIZE_FAIL.
		OcrEngine o = new OcrEngine();
		try {
			mJiazInfo = o.getJZInfo(this, mAlbumPath);
			mHandler.sendEmptyMessage(mJiazInfo.getYMrecognState());
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(RECOGNIZE_FAIL);
		}
	}

	private void selectAlbum() {
		Intent albumIntent = new Intent(Intent.ACTION_PICK);
		albumIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(albumIntent, REQUEST_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Backing out of the picker also lands here and ends the activity with no result set.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}

		Uri uri = data.getData();
		mAlbumPath = RealPathUtil.getRealPathFromURI(this, uri);

		// remote paths are copied to a local cache file first
		boolean needCopy = !TextUtils.isEmpty(mAlbumPath) && Patterns.WEB_URL.matcher(mAlbumPath).matches();
		// A null path or a path matching the web URL pattern, such as an http address, triggers
		// the copy; a plain storage path is used directly.
		if (mAlbumPath == null || needCopy) {
			File file;
			try {
				file = createFileFromURI(uri);
				mAlbumPath = file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				// If the copy fails, no recognition starts and the failure is reported as
				// RECOGNIZE_FAIL.
				mHandler.sendEmptyMessage(RECOGNIZE_FAIL);
				return;
			}
		}
		// Recognition runs off the main thread; run() stores mJiazInfo before posting, so the
		// handler sees the finished result.
		new Thread(this).start();
		// Here will recognize
	}

	private File createFileFromURI(Uri uri) throws Exception {
		// The file name comes from the last name part of the URI's last segment, which keeps the
		// copy inside the cache directory; picking the same item twice overwrites the earlier copy.
		String segment = new File(String.valueOf(uri.getLastPathSegment())).getName();
		File file = new File(getExternalCacheDir(), "photo-" + segment);

		// Try-with-resources closes both streams even when the copy throws, and the exception
		// passes on to onActivityResult.
		try (InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			// Transfer bytes from in to out
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}

			out.flush();
			return file;
		}
	}


	/**
	 * The weak reference lets a finished activity be collected while a message is pending;
	 * messages that arrive after that are dropped.
	 */
	static class ResultHandler extends Handler {
		private final WeakReference<CameraActivity> mActivity;

		ResultHandler(CameraActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CameraActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}


}
