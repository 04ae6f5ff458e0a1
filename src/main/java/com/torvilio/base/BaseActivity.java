/*
 * Activity base that only forwards onCreate to the platform and holds shared integer codes for a
 * recognition request and its success or failure results.
 */
package com.torvilio.base;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
	//识别成功并返回
	public static final int RESULT_RECOG_SUCCESS = 103;
	//识别失败
	public static final int RESULT_RECOG_FAILED = 104;
	//请求码
	public static final int REQUEST_CODE_RECOG = 113;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
