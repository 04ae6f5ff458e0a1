/*
 * Displays a photo passed in by path, stamps the current time and street address onto it once a
 * location callback carries an address, and lets the user lay watermark views over it. onCreate
 * decodes the file, turns it upright when EXIF reports a 90-degree turn, and starts location
 * updates. The listener draws the stamp into mBitmap once, then stops the client. Tapping the
 * watermark icon appends a WaterImageView to waterLayout, and the shared ondeleteClick callback
 * selects or removes those views. Save captures waterLayout as a bitmap, writes it to a new JPEG,
 * deletes the source photo and hands the new path back.
 */
package com.lorrirex.common.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.lorrirex.common.R;
import com.lorrirex.common.photo.util.ImageUtil;
import com.lorrirex.common.photo.util.MyUtil;
import com.lorrirex.common.photo.view.WaterImageView;
import com.lorrirex.common.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoShowActivity extends Activity implements OnClickListener{
	
	private ImageView photoImage;
	private RelativeLayout waterLayout;
	/**
	 * Current image for photoImage: replaced first by the upright copy and later by the stamped
	 * copy, so each step builds on the previous one.
	 */
	private Bitmap mBitmap;
	private String photoPath;
	private LocationClient mLocClient;
	/**
	 * Cleared by the first callback that carries an address, so the stamp is drawn only once even
	 * if more callbacks arrive.
	 */
	private boolean isFirstLoc = true;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Counter passed to each new WaterImageView; pre-incremented, so the first watermark gets 1
	 * and the second gets 2.
	 */
	private int mPosition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_photo_show);
		TextView tvLeft = (TextView) findViewById(R.id.tv_left);
		TextView tvMiddle = (TextView) findViewById(R.id.tv_middle);
		TextView tvRight = (TextView) findViewById(R.id.tv_right);
		tvLeft.setVisibility(View.VISIBLE);
		tvMiddle.setVisibility(View.VISIBLE);
		tvRight.setVisibility(View.VISIBLE);
		tvLeft.setText("返回");
		tvMiddle.setText("添加水印");
		tvRight.setText("保存");
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		photoImage = (ImageView) findViewById(R.id.iv_photo);
		ImageView ivWater = (ImageView) findViewById(R.id.iv_water);
		ivWater.setOnClickListener(this);
		waterLayout = (RelativeLayout) findViewById(R.id.rl_waterlayout);
		photoPath = getIntent().getStringExtra("PhotoPath");
		if (photoPath != null) {
			mBitmap = BitmapFactory.decodeFile(photoPath);
			// 按EXIF方向信息旋转图片
			try {
				ExifInterface exif = new ExifInterface(photoPath);
				// A missing tag yields the -1 default. Only value 6 is handled, so other
				// orientations keep the decoded pixels, and an EXIF read error leaves the bitmap
				// unrotated.
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
				if (orientation == 6)
				{
					mBitmap = rotateBitmap(90, mBitmap);
				}
			
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			// Started after rotation so the stamp lands on the upright image.
			getTimeAndAddress();
			
			photoImage.setImageBitmap(mBitmap);
			photoImage.setOnClickListener(this);

		}

	}
	 /**
     *
     * 旋转Bitmap
     * @param degrees : 旋转的角度;大于0为顺时针方向旋转, 小于0为逆时针方向旋转
     * @param bitmap 原图片
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap)
    {
    	Matrix  m = new Matrix();
        m.postRotate(degrees);
        // Returns a new bitmap sized to the rotated bounds: a 4000x3000 image turned 90 degrees
        // comes back as 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

    }

	// 开始定位,用于得到时间,地址
	private void getTimeAndAddress() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);
		option.setLocationNotify(true);

		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		// Requests repeat every 1000 ms. The listener stops the client after a callback, but its
		// early return on a missing address skips that stop, so polling goes on until an address
		// arrives or onDestroy stops it.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	// 添加文字水印
	public Bitmap textBitmap(Bitmap src) {
		// 创建一个位图
		Bitmap bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Config.ARGB_8888);
		// 以位图生成画布
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		// 字体大小
		paint.setTextSize(60);
		// 采用粗体
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// 采用的颜色
		paint.setColor(Color.RED);
		// 文字居中对齐
		paint.setTextAlign(Paint.Align.CENTER);
		// Source pixels go down first so the text is painted over them.
		canvas.drawBitmap(src, 0, 0, paint);
		canvas.drawText("好好学习天天向上天地玄黄宇宙洪荒哈哈呵呵", 0, 0, paint);
		canvas.save();
		canvas.restore();
		return bmp;
	}
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 异常返回
			if (location.getAddress().address == null) {
				return;
			}
			
			if (isFirstLoc) {
				isFirstLoc = !isFirstLoc;
				StringBuffer sb = new StringBuffer();

				// The trailing space in the pattern separates the time from the address appended
				// after it.
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date(System.currentTimeMillis()));
				sb.append(time);
				String country = location.getCountry();
				int subLength = TextUtils.isEmpty(country) ? 0 : country.length();
				// Strips the leading country name: with country 中国 (length 2), 中国XX省YY市 becomes
				// XX省YY市; an empty country strips nothing.
				String address = location.getAddrStr().substring(subLength);
				sb.append(address);
				// The stamped result replaces mBitmap and is then set on photoImage through
				// runOnUiThread.
				mBitmap = ImageUtil.drawTextToRightBottom(PhotoShowActivity.this, mBitmap, sb.toString(), 15, Color.BLUE,
						10, 10);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						photoImage.setImageBitmap(mBitmap);
					}
				});

				Toast.makeText(PhotoShowActivity.this, "当前位置" + location.getAddress().address, Toast.LENGTH_SHORT).show();
				
				
			}
			mLocClient.stop();// 停止定位
		}

		@Override
		public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
			
		}

	}

	/**
	 * 小水印的点击事件处理
	 */
	public WaterImageView.OnDeleteClick ondeleteClick = new WaterImageView.OnDeleteClick() {
		
		@Override
		public void selectedClick(int id) {
			 // The first child is skipped and every later child is cast to WaterImageView, so
			 // waterLayout may hold only watermark views after its first child. The child whose id
			 // matches is marked 1 and all others 0.
			 int childCount = waterLayout.getChildCount();
			 for(int i=0; i<childCount;i++)
			 {
				View childAt = waterLayout.getChildAt(i);
				 int childId = childAt.getId();
					if (i!=0) {
						WaterImageView  view =(WaterImageView) childAt;
						if (id == childId) {
							view.setIsClick(1);
						}else {
							view.setIsClick(0);
						}
						view.invalidate();
					}
			 }
			
		}
		
		@Override
		public void deleteClick(int id) {
			int childCount = waterLayout.getChildCount();
			for(int i=0; i<childCount; i++)
			{
				 int childId = waterLayout.getChildAt(i).getId();
				// Removes only the first child whose id matches, then stops; with no match nothing
				// changes.
				if (id==childId) {
					waterLayout.removeViewAt(i);
					break;
				}
					
			}
		}
	};
	

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_water) {
			// The new watermark reuses the icon's drawable and is appended as the last child of
			// waterLayout.
			waterLayout.addView(new WaterImageView(this, ((ImageView) v).getDrawable(), ++mPosition, ondeleteClick));
		} else if (v.getId() == R.id.tv_right) {	//保存
			 // Clears the selected state on every watermark before the layout is captured below.
			 int childCount = waterLayout.getChildCount();
			 for(int i=0; i<childCount;i++)
			 {
				View childAt = waterLayout.getChildAt(i);
					if (i!=0) {
						WaterImageView  view =(WaterImageView) childAt;
						view.setIsClick(0);
						view.invalidate();
					}
					
			 }
			 
			 
			 // The file name is the current time in milliseconds, so each save gets a new file.
			 String path = FileUtil.getAppExternalStorageDirectory(this)+File.separator+System.currentTimeMillis()+".jpg";
			 Bitmap bitmap = MyUtil.getScreenShot(waterLayout);
			 Intent intent = new Intent();
			 boolean failed = false;
			 try {
				MyUtil.writeBitmap(path, bitmap);
				// The source photo is deleted, the "photoPath" extra set and the result RESULT_OK only
				// when the write succeeds, so a failed save keeps the original.
				FileUtil.deleteFileOrDirectory(photoPath);
				intent.putExtra("photoPath", path);
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}finally{
				// Runs on both the success path and the IOException path, so the activity finishes
				// after either.
				setResult(failed ? RESULT_CANCELED : RESULT_OK, intent);
				finish();
			}
		} else if (v.getId() == R.id.tv_left) {
			// Back reports RESULT_OK with no photoPath extra, so the caller gets no new file and
			// the source is left in place.
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Location runs until the first address arrives; leaving before that stops it here.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * 将bitmap输出保存为一个文件
	 * 
	 * @param bitmap 要保存的图片
	 * @param path
	 */
	public void saveBitmap(Bitmap bitmap, String path) {
		Log.e("tttt", "保存图片");
		// Writes to a fixed directory, not the app storage used by save; an existing file of the
		// same name is deleted first.
		File f = new File("/sdcard/namecard/", path);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality value 90 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			Log.i("tttt", "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
}
