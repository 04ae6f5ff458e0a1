/*
 * Base activity that forwards onCreate to the platform and shares one request code for
 * capture-and-recognition and two result codes for success or failure.
 */
package com.fenvatia.android.base;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

	/**
	 * 识别后返回状态:识别成功
	 */
	public static final int RESULT_RECOG_SUCCESS = 103;
	/**
	 * 识别后返回状态:识别失败
	 */
	public static final int RESULT_RECOG_FAILED = 104;
	/**
	 * 跳转到拍照和识别同一个页面
	 */
	public static final int REQUEST_CODE_RECOG = 113;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
