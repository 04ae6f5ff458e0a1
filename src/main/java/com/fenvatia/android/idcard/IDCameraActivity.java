/*
 * Opens the system image picker as soon as it is created, turns the chosen image into a local file
 * path, and runs OCR recognition on a background thread. If no usable path can be resolved, the
 * image content is first copied into the external cache. The worker stores the recognized IDCard
 * in a field and posts a message to the handler. On the main thread, the handler packs the card's
 * fields into a JSON map inside an IdCardInfo, returns it as the activity result and finishes.
 * mAlbumPath is set before the worker starts, and idCard is written before the message is sent.
 */
package com.fenvatia.android.idcard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;

import com.ym.drivingl.activity.RealPathUtil;
import com.fenvatia.android.engine.OcrEngine;
import com.fenvatia.android.vo.IDCard;
import com.fenvatia.cc.idcard.vo.IdCardInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IDCameraActivity extends Activity implements Runnable {

	public static final String KEY_PATH = "path";

	public static final String KEY_DATA = "data";

	private final int RECOGNIZE_FAIL = 10;

	private final int RECOGNIZE_OK = 10;

	/**
	 * Request code for the picker launched by selectAlbum.
	 */
	private final int REQUEST_ALBUM = 200;

	/**
	 * Written by the worker thread in run(); stays null when recognition fails or never ran, and
	 * then the result carries an empty map.
	 */
	private IDCard idCard;

	private Handler mHandler;

	/**
	 * Set in onActivityResult before the worker thread starts; read by run() and copied into the
	 * result as the image path.
	 */
	private String mAlbumPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the main thread in onCreate, so messages posted from the worker run
		// handleMessage on the main thread.
		mHandler = new ResultHandler(this);
		// The activity shows no layout of its own; its only visible step is the picker.
		selectAlbum();
	}

	public void handleMessage(Message msg) {
		// Recognized or not, the result is always handed back to the caller
		feedbackResult();
	}

	/**
	 * Every path through here reports RESULT_OK, so a failed recognition reaches the caller only
	 * as an empty JSON object.
	 */
	private void feedbackResult() {
		IdCardInfo cardInfo = createResult(idCard);
		Intent data = new Intent();
		data.putExtra("idcardinfo", cardInfo);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Every key is present whenever idCard exists, and null fields become empty strings; for
	 * example, a card with a null sex gives "Sex":"". The JSON text is encoded as GBK bytes; if
	 * that throws, charInfo stays unset and the result is still returned.
	 */
	private IdCardInfo createResult(IDCard idCard) {
		IdCardInfo cardInfo = new IdCardInfo();
		cardInfo.setImgPath(mAlbumPath);
		Map<String, String> infoMap = new HashMap<>();
		if (idCard != null) {
			infoMap.put("Name", idCard.getName() != null ? idCard.getName() : "");
			infoMap.put("Sex", idCard.getSex() != null ? idCard.getSex() : "");
			infoMap.put("Folk", idCard.getEthnicity() != null ? idCard.getEthnicity() : "");
			infoMap.put("Birt", idCard.getBirth() != null ? idCard.getBirth() : "");
			infoMap.put("Addr", idCard.getAddress() != null ? idCard.getAddress() : "");
			infoMap.put("Num", idCard.getCardNo() != null ? idCard.getCardNo() : "");
			infoMap.put("Issue", idCard.getAuthority() != null ? idCard.getAuthority() : "");
			infoMap.put("Valid", idCard.getPeriod() != null ? idCard.getPeriod() : "");
		}
		JSONObject jsonObject = new JSONObject(infoMap);
		try {
			cardInfo.setCharInfo(jsonObject.toString().getBytes("gbk"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cardInfo;
	}

	/**
	 * Always returns the same fixed file path, creating its directory first, so each write to it
	 * replaces the previous file.
	 */
	public static String cutImagePath() {
		File f = new File(Environment.getExternalStorageDirectory().getPath() + "/idheadimg/");
		if (!f.exists()) {
			f.mkdirs();
		}
		return Environment.getExternalStorageDirectory().getPath() + "/idheadimg/cutImagePath.jpg";
	}

	public static String headPath() {
		File f = new File(Environment.getExternalStorageDirectory().getPath() + "/idheadimg/");
		if (!f.exists()) {
			f.mkdirs();
		}
		return Environment.getExternalStorageDirectory().getPath() + "/idheadimg/headPath.jpg";
	}

	/**
	 * The pattern yields 12 digits at one-second resolution, so two calls within the same second
	 * give the same name.
	 */
	public String newImageName() {
		return "ccyx" + new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + ".jpg";
	}

	/**
	 * The 15-digit millisecond pattern keeps names distinct unless two calls fall in the same
	 * millisecond.
	 */
	public static String newHeadPath() {

		File f = new File(Environment.getExternalStorageDirectory().getPath() + "/idheadimg/");
		if (!f.exists()) {
			f.mkdirs();
		}

		return Environment.getExternalStorageDirectory().getPath()
				+ "/idheadimg/"
				+ getTime("yyMMddHHmmssSSS")
				+ ".jpg";
	}

	private static String getTime(String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		return formatter.format(new Date());
	}

	/**
	 * Runs on the worker thread. Every outcome, including a thrown exception, posts a message, so
	 * the activity always reaches feedbackResult.
	 */
	@Override
	public void run() {
		OcrEngine engine = new OcrEngine();
		try {
			String headimg = headPath();
			// Called only so the idheadimg directory exists; the returned path is discarded.
			cutImagePath();
			if (mAlbumPath != null) {
				// The head image path is passed as both the third and the fourth argument.
				idCard = engine.recognize(this, mAlbumPath, headimg, headimg);
				if (idCard != null) {
					mHandler.sendEmptyMessage(RECOGNIZE_OK);
				} else {
					mHandler.sendEmptyMessage(RECOGNIZE_FAIL);
				}
			} else {
				mHandler.sendEmptyMessage(RECOGNIZE_FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(RECOGNIZE_FAIL);
		}
	}

	private void selectAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling the picker finishes without calling setResult, so the caller gets the default
		// RESULT_CANCELED.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		Uri uri = data.getData();
		mAlbumPath = RealPathUtil.getRealPathFromURI(this, uri);
		// A path that matches the web URL pattern is not a local file, so it is handled like a
		// missing path and the content is copied.
		boolean isWebUrl = (!TextUtils.isEmpty(mAlbumPath) && Patterns.WEB_URL.matcher(mAlbumPath).matches());
		if (mAlbumPath == null || isWebUrl) {
			try {
				File file = createFileFromURI(uri);
				mAlbumPath = file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(RECOGNIZE_FAIL);
				return;
			}
		}
		// The worker starts only once mAlbumPath holds a local path.
		new Thread(this).start();
	}

	/**
	 * Streams the content in 4 KiB chunks into "photo-" plus the URI's last segment in the
	 * external cache, overwriting an earlier copy with the same segment. The output stream is
	 * closed before the input stream, and both are closed when the copy fails.
	 */
	private File createFileFromURI(Uri uri) throws Exception {
		// Keep only the file name so the copy stays inside the cache directory
		String segment = new File(String.valueOf(uri.getLastPathSegment())).getName();
		File tempFile = new File(getExternalCacheDir(), "photo-" + segment);
		try (InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(tempFile)) {
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		}
		return tempFile;
	}

	/**
	 * Forwards each message to the activity through a weak reference and drops it once that
	 * reference has been cleared.
	 */
	class ResultHandler extends Handler {

		private final WeakReference<IDCameraActivity> mActivity;

		ResultHandler(IDCameraActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			IDCameraActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}

	}

}
