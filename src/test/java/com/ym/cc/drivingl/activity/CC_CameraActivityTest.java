/*
 * Three Robolectric tests cover the driving licence scanner screen and its demo launcher. The
 * first starts the preview through the SurfaceView's own holder and feeds one frame. It expects
 * the refusal toast and the screen to finish, then checks that a second screen's cancel button
 * returns 998. The second replaces Camera.open() with a shadow that returns null. The third clicks
 * the demo's two buttons and answers each startActivityForResult with a result.
 */
package com.ym.cc.drivingl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.EditText;

import com.ym.cc.driving.license.R;
import com.ym.cc.drivingl.vo.DrivingLicenseInfo;
import com.ym.drivingl.activity.CameraActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CC_CameraActivityTest {

    @Test
    public void previewFramesMeetTheLicenceRefusalAndCancelReturns998() {
        CC_CameraActivity activity = Robolectric.buildActivity(CC_CameraActivity.class).setup().get();
        // Robolectric's own holder has no Surface; the SurfaceView's real one has
        SurfaceHolder holder = ReflectionHelpers.getField(activity.findViewById(R.id.camera_sv), "mSurfaceHolder");
        // A 320x240 surface change starts the preview; idleFor advances the main looper's clock by
        // 1100 ms, so tasks posted with delays up to that point run.
        activity.surfaceChanged(holder, 0, 320, 240);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The camera is reached through two private fields: cameraManager, then its mCamera.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cameraManager"), "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        // 320*240*3/2 is 115200 bytes, the NV21 size of a 320x240 frame (12 bits per pixel).
        shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        CC_CameraActivity second = Robolectric.buildActivity(CC_CameraActivity.class).setup().get();
        second.findViewById(R.id.bt_cancel).performClick();
        // A cancel click is expected to set result code 998 and finish the screen.
        assertEquals(998, shadowOf(second).getResultCode());
        assertTrue(second.isFinishing());
    }

    /** A phone whose back camera won't open: Camera.open() gives none. */
    @Implements(Camera.class)
    public static class ShadowNoCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            return null;
        }
    }

    @Test
    @Config(shadows = ShadowNoCamera.class)
    public void aCameraThatWontOpenEndsTheScreenWithItsToast() {
        CC_CameraActivity activity = Robolectric.buildActivity(CC_CameraActivity.class).setup().get();
        assertEquals("照相机未启动！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void demoButtonsStartBothScreensAndShowTheirAnswer() throws Exception {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        EditText result = demo.findViewById(R.id.et_result);

        demo.findViewById(R.id.bt_start_all).performClick();
        // The all-in-one button starts the scanner screen for a result with request code 110.
        IntentForResult scan = shadowOf(demo).getNextStartedActivityForResult();
        assertEquals(CC_CameraActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(110, scan.requestCode);
        // receiveResult delivers the result to the demo's onActivityResult, which writes the code
        // into the text field.
        shadowOf(demo).receiveResult(scan.intent, 998, null);
        assertEquals("resultCode == 998", result.getText().toString());

        demo.findViewById(R.id.bt_start_s).performClick();
        Intent pick = shadowOf(demo).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), pick.getComponent().getClassName());
        DrivingLicenseInfo info = new DrivingLicenseInfo();
        info.setImgPath("/sdcard/jz.jpg");
        // The recognised text is stored as GBK bytes; the demo is expected to show it decoded back
        // as the JSON text.
        info.setCharInfo("{\"Name\":\"张三\"}".getBytes("gbk"));
        shadowOf(demo).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(CameraActivity.KEY_DATA, info));
        assertEquals("{\"Name\":\"张三\"}", result.getText().toString());
    }
}
