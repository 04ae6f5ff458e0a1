/*
 * Offers two buttons that each launch a camera screen for a result, both with request code 110.
 * When a screen returns, the licence text is decoded and shown in the text field, or a message
 * explains why there is none.
 */
package com.ym.cc.drivingl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ym.cc.driving.license.R;
import com.ym.cc.drivingl.vo.DrivingLicenseInfo;
import com.ym.drivingl.activity.CameraActivity;

public class DemoActivity extends Activity {
	private Button bt_all, bt_s;
	private EditText editText;
	private Intent intent;
	private Intent intent1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.demo);
		bt_all = (Button) this.findViewById(R.id.bt_start_all);
		bt_s = (Button) this.findViewById(R.id.bt_start_s);
		editText = (EditText) this.findViewById(R.id.et_result);
		intent = new Intent(this, CC_CameraActivity.class);
		bt_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(intent, 110);
			}
		});
		intent1 = new Intent(this, CameraActivity.class);
		bt_s.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(intent1, 110);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both camera screens return RESULT_OK with the result under KEY_DATA; cancel returns 998.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				DrivingLicenseInfo info = (DrivingLicenseInfo) data.getSerializableExtra(CC_CameraActivity.KEY_DATA);
				if (info != null) {
					try {
						// The recognised characters arrive as GBK bytes; a decoding failure is
						// only printed and leaves the field unchanged.
						String text = new String(info.getCharInfo(), "gbk");
						Log.e("eeee", info.getImgPath());
						editText.setText(text);
						System.out.println("" + text);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					editText.setText("idCardInfo is null");
				}
			} else {
				editText.setText("data is null");
			}
		} else {
			// Any other result, including a back press that returns RESULT_CANCELED, is shown as
			// its raw numeric code.
			editText.setText("resultCode == " + resultCode);

		}
	}
}
