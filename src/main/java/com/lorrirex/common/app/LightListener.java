/*
 * Watches the light sensor and reports to a listener whether each new reading is brighter than the
 * previous accepted one. Callers construct it, set the listener, then register and unregister it
 * around the period of interest. Events are dropped when the listener is missing, declines values,
 * or arrives within 200 ms of the last accepted one. The first accepted reading only seeds the
 * comparison.
 */
package com.lorrirex.common.app;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lorrirex.common.log.Logger;

/**
 * 光传感器监听类
 *
 */
public class LightListener implements SensorEventListener {
    private static final String TAG = "LightListener";
    private static final int UPDATE_INTERVAL_TIME = 200;

    private Context mContext;
    private SensorManager mSensorManager;
    private Sensor mLightSensor;
    private long mLastUpdateTime;
    /**
     * -1 marks that no reading has been accepted yet.
     */
    private float mLastLightValue = -1.0f;
    private OnLightListener mOnLightListener;

    public LightListener(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        // If the sensor service or a light sensor is missing, mLightSensor stays null, and
        // register and unregister then do nothing.
        if (null != (mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE))) {
            mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        }
    }

    public void registerListener() {
        if (null != mLightSensor) {
            mSensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unRegisterListener() {
        if (null != mLightSensor) {
            mSensorManager.unregisterListener(this, mLightSensor);
        }
    }

    public void setOnLightListener(OnLightListener onLightListener) {
        mOnLightListener = onLightListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (null == event || null == event.sensor || event.sensor.getType() != Sensor.TYPE_LIGHT) {
            Logger.e(TAG, "It's may some error on SensorEvent or Mobile Device.");
            return;
        }

        if (null == mOnLightListener) {
            Logger.e(TAG, "LightListener's OnLightListener method must be invoked.");
            return;
        }

        // This check comes before the throttle, so declined events do not move mLastUpdateTime.
        if (!mOnLightListener.onNeedSensorChangedValues()) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // mLastUpdateTime starts at 0, so the first event always passes. After an event accepted
        // at 1000 ms, events until 1199 ms are dropped and one at 1200 ms is taken.
        if (currentTime - mLastUpdateTime < UPDATE_INTERVAL_TIME) {
            // 200ms 内不重复处理
            return;
        }
        mLastUpdateTime = currentTime;

        float currentLightValue = event.values[0];

        // The seeding reading still consumes its 200 ms slot, because the timestamp was already
        // updated above.
        if (mLastLightValue == -1) {
            mLastLightValue = currentLightValue;
            return;
        }

        // Equal readings count as not brighter: 150 after 150 gives false, and 150 after 100 gives
        // true.
        mOnLightListener.onLight(currentLightValue > mLastLightValue);
        mLastLightValue = currentLightValue;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do not need to implement
    }

    public interface OnLightListener {

        public boolean onNeedSensorChangedValues();

        public void onLight(Boolean light);
    }
}
