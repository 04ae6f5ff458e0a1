/*
 * Robolectric test for the photo screen: it reuses CameraRecordActivityTest.createSurface to fake
 * a back camera and start the preview, clicks the take button once, and expects the activity to
 * finish with result code 110 and a cameraResult extra naming an existing file.
 */
package com.lorrirex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lorrirex.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CarCameraActivityTest {

    @Test
    public void takeButtonSavesThePhotoAndReturnsItsPath() {
        CarCameraActivity activity = Robolectric.setupActivity(CarCameraActivity.class);
        // createSurface also asserts that the preview runs, so the test stops there if it does
        // not.
        CameraRecordActivityTest.createSurface(activity);

        activity.findViewById(R.id.iv_camera_take_photo).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(110, shadow.getResultCode());
        assertTrue(new File(shadow.getResultIntent().getStringExtra("cameraResult")).isFile());
    }
}
