/*
 * Robolectric test for the video recording screen. A shared helper fakes a back camera and fires
 * the preview surface's creation callbacks. The test clicks the take button to start recording,
 * feeds fake metadata and frames for the recorded file, and clicks again to stop. It then checks
 * that the activity returns the video path and four saved frame files.
 */
package com.lorrirex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorrirex.camera.state.CameraResult;
import com.lorrirex.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraRecordActivityTest {

    /** Lets the system create the preview surface of the screen's sfv_camera. */
    static Camera createSurface(BaseCameraActivity activity) {
        // A back camera at 90 degrees at index 0, so a camera exists when the activity opens one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        SurfaceHolder holder = ((SurfaceView) activity.findViewById(R.id.sfv_camera)).getHolder();
        // Calls every callback registered on the view's fake holder, as the system would once the
        // surface exists.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) activity.findViewById(R.id.sfv_camera))
                .getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reads the activity's private mCamera by reflection; the checks below require the preview
        // to be running on this same holder.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(holder, shadowOf(camera).getPreviewDisplay());
        return camera;
    }

    @Test
    public void takeButtonRecordsThenSavesFourFramesAndReturnsThem() {
        CameraRecordActivity activity = Robolectric.setupActivity(CameraRecordActivity.class);
        createSurface(activity);

        activity.findViewById(R.id.iv_camera_take_photo).performClick();
        // The first click starts recording, and by then mVideoFile names the file the frames are
        // read from.
        String video = ((File) ReflectionHelpers.getField(activity, "mVideoFile")).getPath();
        // the recorded video, as the device's decoder would read it: 4 s long
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // One 8x8 frame per second at 0, 1, 2 and 3 s, keyed in microseconds (s * 1000000), so a
        // frame exists at every whole second of the 4 s video.
        for (long s = 0; s < 4; s++) {
            ShadowMediaMetadataRetriever.addFrame(video, s * 1000000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
        // The second click stops recording and saves the frames.
        activity.findViewById(R.id.iv_camera_take_photo).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        // 100 is the result code this screen returns with a recording.
        assertEquals(100, shadow.getResultCode());
        CameraResult result = (CameraResult) shadow.getResultIntent().getSerializableExtra("cameraResult");
        assertEquals(video, result.getVedioUri());
        for (String frame : new String[]{result.getFrameUri(), result.getFirstFrameUri(),
                result.getSecondFrameUri(), result.getThirdFrameUri()}) {
            // Each frame path must name a non-empty file.
            assertTrue(frame, new File(frame).length() > 0);
        }
    }
}
