/*
 * Detects shakes from accelerometer readings and calls a registered callback. The constructor
 * picks a speed threshold from the application's device type and registers for sensor events at
 * once. Each event arriving at least 70 ms after the last accepted one is compared with the
 * previous reading, and a large enough change per millisecond fires onShake. stop unregisters and
 * start registers again.
 */
package com.lorrirex.common.app;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lorrirex.common.enums.DeviceType;
import com.lorrirex.common.log.Logger;

/**
 * 摇一摇
 */
public class ShakeListener implements SensorEventListener {

	private static final String TAG = "ShakeListener";
	private static final int UPDATE_INTERVAL_TIME = 70;// 更新传感器的时间间隔
	private static final int SPEED_THRESHOLD_PHONE = 3000;// 速度阈值，当摇晃速度达到这值后产生作用
	private static final int SPEED_THRESHOLD_PAD = 2000;// 速度阈值，当摇晃速度达到这值后产生作用
	private Context mContext;
	/**
	 * Threshold the computed speed must reach; the pad value is lower, so smaller changes fire on
	 * a pad.
	 */
	private int mSpeed;
	/**
	 * Zero until the first accepted event, so that event's interval is the whole epoch time and
	 * its speed comes out near zero even though the last values also start at zero.
	 */
	private long mLastUpdateTime;
	private float mLastX;
	private float mLastY;
	private float mLastZ;

	// 加速度传感器
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private OnShakeListener mOnShakeListener;

	public ShakeListener(Context context) {
		mContext = context;
		// The application context must be a BaseApplication, or this cast throws
		// ClassCastException.
		BaseApplication app = (BaseApplication) mContext
				.getApplicationContext();
		DeviceType deviceType = app.getDeviceType();
		mSpeed = deviceType == DeviceType.Android_Pad ? SPEED_THRESHOLD_PAD
				: SPEED_THRESHOLD_PHONE;
		start();
	}

	/**
	 * 开始
	 */
	public void start() {
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			mSensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (mSensor != null) {
			mSensorManager.registerListener(this, mSensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	/**
	 * 设置监听器。
	 * 
	 * @param listener
	 */
	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent se) {
		if (se == null || se.sensor == null
				|| se.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			Logger.e(TAG,
					"It's may some error on SensorEvent or Mobile Device.");
			return;
		}

		// Without a callback the event is dropped before the time and last values are updated.
		if (mOnShakeListener == null) {
			return;
		}

		long currentUpdateTime = System.currentTimeMillis();
		// 两次检测的时间间隔
		long timeInterval = currentUpdateTime - mLastUpdateTime;
		// 判断是否达到了检测时间间隔
		if (timeInterval < UPDATE_INTERVAL_TIME) {
			return;
		}

		mLastUpdateTime = currentUpdateTime;
		float x = se.values[0];
		float y = se.values[1];
		float z = se.values[2];

		// 加速度变化量
		float deltaX = x - mLastX;
		float deltaY = y - mLastY;
		float deltaZ = z - mLastZ;

		mLastX = x;
		mLastY = y;
		mLastZ = z;
		// Change magnitude per millisecond, scaled by 10000: a change of (3, 4, 0) over 100 ms
		// gives 5 / 100 * 10000 = 500, while 20 over 80 ms gives 2500, enough on a pad (2000) but
		// not on a phone (3000).
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
				* deltaZ)
				/ timeInterval * 10000;
		// 达到速度阀值，发出提示
		if (speed >= mSpeed) {
			mOnShakeListener.onShake();
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 内部接口类，执行相应处理逻辑的接口。
	 */
	public interface OnShakeListener {
		void onShake();
	}

}
