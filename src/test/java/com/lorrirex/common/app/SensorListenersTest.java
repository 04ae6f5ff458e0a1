/*
 * Drives ShakeListener, ProximityListener and LightListener with readings injected through
 * Robolectric's shadow SensorManager. Every callback appends to the one reports list, and the
 * whole sequence is compared once at the end. add() registers each sensor with a maximum range of
 * 5, and send() waits past the listeners' gap before each reading. Order matters: shake is stopped
 * before proximity starts, proximity is unregistered before one last reading that must add
 * nothing, and the light listener is left registered.
 */
package com.lorrirex.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorListenersTest {
    private final List<Object> reports = new ArrayList<>();
    private ShadowSensorManager sensors;

    private Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        // Proximity readings at this range report far and readings of 0 report near, as the
        // expected list below shows.
        shadowOf(sensor).setMaximumRange(5);
        sensors.addSensor(sensor);
        return sensor;
    }

    /** Sends readings past the listeners' 200 ms gap. */
    private void send(Sensor sensor, float... values) throws InterruptedException {
        // The wait is real time, not virtual time, because the events are stamped with
        // System.nanoTime.
        Thread.sleep(210);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setTimestamp(System.nanoTime()).build());
    }

    @Test
    public void shakeProximityAndLightReportThroughTheirListeners() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
        Sensor proximity = add(Sensor.TYPE_PROXIMITY);
        Sensor light = add(Sensor.TYPE_LIGHT);

        // A phone shakes at 3000: a jump of 1000 m/s² is far above even on a slow machine, 0.1 is below.
        ShakeListener shake = new ShakeListener(app);
        shake.setOnShakeListener(() -> reports.add("shake"));
        // The first accelerometer reading only sets a starting point, and the 0.1 step after it
        // stays below the threshold; only the 1000 jump adds "shake".
        send(accelerometer, 0, 0, 9.8f);
        send(accelerometer, 0.1f, 0, 9.8f);
        send(accelerometer, 1000, 0, 9.8f);
        shake.stop();
        // stop() must unregister the listener from the sensor manager, not only mute its callback.
        assertFalse(sensors.hasListener(shake));

        ProximityListener near = new ProximityListener(app);
        near.setOnProximityListener(new ProximityListener.OnProximityListener() {
            public boolean onNeedSensorChangedValues() { return true; }
            public void onProximity(Boolean far) { reports.add(far ? "far" : "near"); }
        });
        near.registerListener();
        send(proximity, 5);
        send(proximity, 0);
        near.unRegisterListener();
        // This reading comes after unRegisterListener, and the expected list holds only two
        // proximity reports, so it must not reach the callback.
        send(proximity, 5);

        // The first light reading is the baseline; each later one reports brighter or not.
        LightListener bright = new LightListener(app);
        bright.setOnLightListener(new LightListener.OnLightListener() {
            public boolean onNeedSensorChangedValues() { return true; }
            public void onLight(Boolean light) { reports.add(light ? "brighter" : "darker"); }
        });
        bright.registerListener();
        send(light, 10);
        send(light, 50);
        // 10 adds nothing, 50 reports brighter, and 20 reports darker even though it is above the
        // first reading of 10, so each reading is not judged against the first one alone.
        send(light, 20);
        assertEquals(Arrays.asList("shake", "far", "near", "brighter", "darker"), reports);
    }
}
