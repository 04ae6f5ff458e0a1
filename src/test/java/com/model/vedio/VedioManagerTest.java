/*
 * Tests the RNVideoRecord module taken from MainActivity's React context. present launches the
 * recording screen and resolves its video and frame paths as file URLs, or resolves null when the
 * audio permission is missing. takeHeadStockPhoto launches the photo screen and resolves its path,
 * and a cancelled screen rejects either call. Results are fed back through the activity's shadow,
 * which routes them to the module.
 */
package com.model.vedio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.RecordingPromise;
import com.lorrirex.camera.CameraRecordActivity;
import com.lorrirex.camera.CarCameraActivity;
import com.lorrirex.camera.state.CameraResult;
import com.scrmapp.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VedioManagerTest {

    private MainActivity activity;
    private VedioManager module;

    @Before
    public void setUp() {
        // One camera is registered before the activity is set up.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        activity = Robolectric.setupActivity(MainActivity.class);
        module = (VedioManager) activity.getReactInstanceManager().getCurrentReactContext()
                .getNativeModule("RNVideoRecord");
    }

    @Test
    public void presentRecordsWithPermissionAndResolvesNullWithout() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordingPromise promise = new RecordingPromise();
        module.present(promise);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraRecordActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(101, started.requestCode);
        CameraResult result = new CameraResult("/v.mp4", "/v_0.jpg", "/v_1.jpg", "/v_2.jpg", "/v_3.jpg");
        shadowOf(activity).receiveResult(started.intent, 100, new Intent().putExtra("cameraResult", result));
        Map<String, Object> map = ((ReadableNativeMap) promise.getValue()).toHashMap();
        assertEquals("file:///v.mp4", map.get("videoURL"));
        assertEquals(Arrays.asList("file:///v_0.jpg", "file:///v_1.jpg", "file:///v_2.jpg", "file:///v_3.jpg"),
                map.get("videoCaptures"));

        // Without the permission the promise resolves with null at once, and no screen is started.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        RecordingPromise denied = new RecordingPromise();
        module.present(denied);
        assertTrue(denied.isResolved());
        assertNull(denied.getValue());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void takeHeadStockPhotoResolvesThePhotoPath() {
        RecordingPromise promise = new RecordingPromise();
        module.takeHeadStockPhoto(promise);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CarCameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(105, started.requestCode);
        // Request code 105 with result code 110; the extra is a plain string and is resolved
        // unchanged.
        shadowOf(activity).receiveResult(started.intent, 110, new Intent().putExtra("cameraResult", "/p.jpg"));
        assertEquals("/p.jpg", promise.getValue());
    }

    @Test
    public void aCancelledScreenRejects() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordingPromise recording = new RecordingPromise();
        module.present(recording);
        // RESULT_CANCELED with null data leaves the promise settled but not resolved, that is,
        // rejected.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(recording.isSettled());
        assertFalse(recording.isResolved());

        RecordingPromise photo = new RecordingPromise();
        module.takeHeadStockPhoto(photo);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(photo.isSettled());
        assertFalse(photo.isResolved());
    }
}
