/*
 * Watches the proximity sensor and reports only near or far to a listener, never the distance
 * itself. Use it like the light listener: construct it, set the listener, then register and
 * unregister. Each event must pass the sensor-type check, a non-null listener, the listener's
 * consent and a 200 ms throttle before it is reported. Unlike the light listener, it keeps no
 * previous value, so every accepted event is reported.
 */
package com.lorrirex.common.app;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lorrirex.common.log.Logger;

/**
 * 距离传感器监听类
 *
 */
public class ProximityListener implements SensorEventListener {
    private static final String TAG = "ProximityListener";
    private static final int UPDATE_INTERVAL_TIME = 200;

    private Context mContext;
    private SensorManager mSensorManager;
    private Sensor mProximitySensor;
    private long mLastUpdateTime;
    private OnProximityListener mOnProximityListener;

    public ProximityListener(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        // A missing service or sensor leaves mProximitySensor null, which turns registration into
        // a no-op.
        if (null != (mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE))) {
            mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    public void registerListener() {
        if (null != mProximitySensor) {
            mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unRegisterListener() {
        if (null != mProximitySensor) {
            mSensorManager.unregisterListener(this, mProximitySensor);
        }
    }

    public void setOnProximityListener(OnProximityListener onProximityListener) {
        mOnProximityListener = onProximityListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (null == event || null == event.sensor || event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
            Logger.e(TAG, "It's may some error on SensorEvent or Mobile Device.");
            return;
        }

        if (null == mOnProximityListener) {
            Logger.e(TAG, "ProximityListener's OnProximityListener method must be invoked.");
            return;
        }

        // A false answer drops the event without updating the throttle timestamp.
        if (!mOnProximityListener.onNeedSensorChangedValues()) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // The first event passes because mLastUpdateTime starts at 0; any later one within 199 ms
        // of the last accepted event is ignored.
        if (currentTime - mLastUpdateTime < UPDATE_INTERVAL_TIME) {
            // 200ms 内不重复处理
            return;
        }
        mLastUpdateTime = currentTime;

        // Compared with the sensor's maximum range: with a maximum of 5.0, a reading of 5.0
        // reports far (true), while 0.0 or 3.0 reports near (false).
        float valueNear = event.values[0];
        
        // 注意 这里只通知贴近和远离情况，不作具体细化
        if (valueNear >= mProximitySensor.getMaximumRange()) {
        	mOnProximityListener.onProximity(true);
        } else {
        	mOnProximityListener.onProximity(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do not need to implement
    }

    public interface OnProximityListener {

        public boolean onNeedSensorChangedValues();

        public void onProximity(Boolean far);

    }
}
