/*
 * Lets the user pick an image from the gallery, runs vehicle OCR on it in a background thread and
 * returns the recognized fields to the calling activity. onCreate opens the picker;
 * onActivityResult resolves a local file path, copying the picked content into the external cache
 * when no usable path comes back, then starts run(). run posts the recognition state to a weakly
 * held handler, which on the main thread either finishes with a toast for states 7 and 8 or packs
 * the fields into GBK-encoded JSON and returns RESULT_OK for every other state.
 */
package com.ym.vehicle.activity;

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

import com.ym.drivingl.activity.RealPathUtil;
import com.ym.vehicle.ocr.OcrEngine;
import com.ym.vehicle.vo.VehicleInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VehicleAlbumActivity extends Activity implements Runnable{
	
	public static final String KEY_DATA = "vehicleInfo";
	public static final String KEY_PATH = "path";
	private final int A_TYPE = 100;
	/**
	 * Sent when OCR or the file copy throws; it matches no handled case, so it reaches the default
	 * branch and a result is still returned.
	 */
	private final int RECOGNIZE_FAIL = 10;
	private final int REQUEST_ALBUM = 200;
	private String mFilePath;
	/**
	 * Set in onActivityResult before the worker starts, then read by run and by createResult as
	 * the image path.
	 */
	private String mAlbumPath;
	/**
	 * Written by the worker thread in run and read on the main thread after the handler message
	 * arrives; it stays null if getVehicleInfo throws.
	 */
	private VehicleInfo mVehicleInfo;
	
	/**
	 * The weak reference keeps a queued message from holding a finished activity alive; messages
	 * arriving after collection are dropped.
	 */
	static class ResultHandler extends Handler{
		private final WeakReference<VehicleAlbumActivity> mActivity;
		
		ResultHandler(VehicleAlbumActivity activity){
			mActivity = new WeakReference<VehicleAlbumActivity>(activity);
		}
		
		@Override
                public void handleMessage(Message msg) {
                    VehicleAlbumActivity activity = mActivity.get();
                    if (activity != null) {
                        activity.handleMessage(msg);
                    }
                }
	}
	
	private Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the picker opens, so it exists when onActivityResult or the worker posts
		// to it.
		mHandler = new ResultHandler(VehicleAlbumActivity.this);
		selectAlbum();
	}

	private void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
        	feedbackResult();
            break;
        case 7:
            Toast.makeText(VehicleAlbumActivity.this, "引擎过期！", Toast.LENGTH_SHORT).show();
            finish();
            break;
        case 8:
            Toast.makeText(VehicleAlbumActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
            finish();
            break;
        default:
            Toast.makeText(VehicleAlbumActivity.this, "图像无法识别", Toast.LENGTH_SHORT).show();
            feedbackResult();
            break;
        }
    }

	private void feedbackResult(){
		com.ym.cc.vehicle.vo.VehicleInfo vehicleInfo = createResult(mVehicleInfo);
		Intent data = new Intent();
		data.putExtra(KEY_DATA, vehicleInfo);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	
	/**
	 * The image path is always set; if recognition threw, vi is null, the map stays empty and
	 * charInfo becomes the GBK bytes of "{}".
	 */
	private com.ym.cc.vehicle.vo.VehicleInfo createResult(VehicleInfo vi){
		com.ym.cc.vehicle.vo.VehicleInfo vehicleInfo = new com.ym.cc.vehicle.vo.VehicleInfo();
		vehicleInfo.setImgPath(mAlbumPath);
		Map<String,Object> map = new HashMap<String,Object>();
		if (vi != null) {
			map.put("Name", mVehicleInfo.getName());
			map.put("IssuaeDate", mVehicleInfo.getIssuaedate());
			map.put("CardNo", mVehicleInfo.getCardNo());
			map.put("Addr", mVehicleInfo.getAddress());
			map.put("UseCharacte", mVehicleInfo.getUseCharace());
			map.put("Vin", mVehicleInfo.getVin());
			map.put("RegisterDate", mVehicleInfo.getRegisterdate());
			map.put("VehicleType", mVehicleInfo.getVechieleType());
			map.put("EnginePN", mVehicleInfo.getEngine_pn());
			map.put("Model", mVehicleInfo.getModel());
			map.put("Type", mVehicleInfo.getType());
		}
		JSONObject jsonObj = new JSONObject(map);
		try {
			// If GBK is unsupported, charInfo is left unset and the result carries only the image
			// path.
			vehicleInfo.setCharInfo(jsonObj.toString().getBytes("gbk"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return vehicleInfo;
	}
	
	
	@Override
	public void run() {
		OcrEngine engine = new OcrEngine();
		try {
			mVehicleInfo = engine.getVehicleInfo(this, mAlbumPath);
			// The state becomes the message code that handleMessage switches on; a null result
			// throws here and is reported as RECOGNIZE_FAIL instead.
			mHandler.sendEmptyMessage(mVehicleInfo.getRecognState());
		} catch (Exception ex) {
			ex.printStackTrace();
			mHandler.sendEmptyMessage(RECOGNIZE_FAIL);
		}
	}
	
	private void selectAlbum(){
		Intent intent = new Intent(Intent.ACTION_PICK);

		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(intent, REQUEST_ALBUM);
	}
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // A cancelled picker finishes without setting any result.
        if (resultCode == RESULT_OK) {
        	Uri selectedImage = data.getData();
            mAlbumPath = RealPathUtil.getRealPathFromURI(this, selectedImage);
            // A path that matches a web URL is treated as not being a local file.
            boolean isWebUrl = !TextUtils.isEmpty(mAlbumPath) && Patterns.WEB_URL.matcher(mAlbumPath).matches();
            // No usable local path: copy the picked content into the cache directory
            if (mAlbumPath == null || isWebUrl) {
            	try {
                    File file = createFileFromURI(selectedImage);
                    mAlbumPath = file.getAbsolutePath();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // If the copy fails, no thread starts and the failure is reported as
                    // RECOGNIZE_FAIL.
                    mHandler.sendEmptyMessage(RECOGNIZE_FAIL);
                    return;
                }
            }
        	// OCR runs off the main thread; results return only through mHandler.
        	new Thread(VehicleAlbumActivity.this).start();
        }else{
        	finish();
        }
    }

    /**
     * Copies the picked content to "photo-" plus the file name of the URI's last segment; a null
     * segment gives "photo-null", and an existing file is overwritten.
     */
    private File createFileFromURI(Uri selectedImage) throws Exception{
        String segment = selectedImage.getLastPathSegment();
        String name = segment == null ? null : new File(segment).getName();
        File copyFile = new File(getExternalCacheDir(), "photo-" + name);
        
        try (InputStream input = getContentResolver().openInputStream(selectedImage);
                OutputStream output = new FileOutputStream(copyFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            // Copies in 4096-byte chunks until read returns -1; the try block closes both streams
            // even when a read or write fails.
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            output.flush();
        }
        return copyFile;
    }
}
