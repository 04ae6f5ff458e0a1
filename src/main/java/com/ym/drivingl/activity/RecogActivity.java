/*
 * Takes raw image bytes from the A_data intent extra, runs driving-license recognition on a
 * background thread, and shows the fields as labeled lines in a TextView. The worker stores the
 * result in jiazInfo and then posts its recognition state to mHandler. The main-thread callback
 * reads jiazInfo only for RECOGN_OK, and for every other state it shows a toast and finishes.
 */
package com.ym.drivingl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ym.cc.driving.license.R;
import com.torvilio.ocr.OcrEngine;
import com.torvilio.vo.JiazInfo;

/**
 * @Desription: the interface and initialization of the recognition;
 */
public class RecogActivity extends Activity implements Runnable {

	private TextView tv_result;
	private byte[] Adata;
	private JiazInfo jiazInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recog);
		tv_result = (TextView) this.findViewById(R.id.recog_tv);
		// If the extra is absent, Adata is null and is passed to the engine unchanged.
		Adata = this.getIntent().getByteArrayExtra("A_data");
		new Thread(this).start();
	}

	/**
	 * interface response for recognizing;
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == OcrEngine.RECOGN_OK) {
				tv_result.setVisibility(View.VISIBLE);
				StringBuffer sb = new StringBuffer();
				sb.append("证号：").append(jiazInfo.getYMcardNo()).append("\n")
				  .append("姓名：").append(jiazInfo.getYMname()).append("\n")
				  .append("性别：").append(jiazInfo.getYMsex()).append("\n")
				  .append("国籍：").append(jiazInfo.getYMnation()).append("\n")
				  .append("住址：").append(jiazInfo.getYMaddress()).append("\n")
				  .append("出生日期：").append(jiazInfo.getYMbirthday()).append("\n")
				  .append("初次领证日期：").append(jiazInfo.getYMissuaedate()).append("\n")
				  .append("准驾车型：").append(jiazInfo.getYMdrivingType()).append("\n")
				  .append("有效起始日期：").append(jiazInfo.getYMregisterDate()).append("\n")
				  .append("有效期限：").append(jiazInfo.getYMvalidperiod()).append("\n");
				tv_result.setText(sb.toString());
			} else if (msg.what == OcrEngine.RECOGN_TIME_OUT) {
				Toast.makeText(RecogActivity.this, "引擎过期！", Toast.LENGTH_SHORT).show();
				RecogActivity.this.finish();
			} else if (msg.what == OcrEngine.RECOGN_OCRMSG_ERROR) {
				Toast.makeText(RecogActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
				RecogActivity.this.finish();
			} else {
				// The numeric state is added to the message, for example 0 when run() caught an
				// exception.
				Toast.makeText(RecogActivity.this, "图像无法识别！"+msg.what, Toast.LENGTH_SHORT).show();
				RecogActivity.this.finish();
			}
		};
	};

	@Override
	public void run() {
		OcrEngine o = new OcrEngine();
		try {
			jiazInfo = o.getJZInfo(this, Adata);
			mHandler.sendEmptyMessage(jiazInfo.getYMrecognState());
		} catch (Exception e) {
			// Any exception, including the one a null engine result causes, posts 0 as the state.
			mHandler.sendEmptyMessage(0);
		}
	}
}
