package com.lorrirex.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.lorrirex.common.R;

import java.io.File;
import java.util.List;

/**
 * Common part of the capture screens: the camera preview on sfv_camera, the title bar's flash and
 * camera-switch buttons, and the take button, whose press the subclass handles in onTake().
 */
public abstract class BaseCameraActivity extends Activity implements SurfaceHolder.Callback, OnClickListener {

    protected Camera mCamera;
    protected int mCameraId = 0;
    /**
     * Clockwise angle of the open camera's image against the portrait screen; saved pictures and
     * videos are tagged with it.
     */
    protected int mOrientation;
    protected SurfaceHolder mHolder;
    protected View mTitle;
    protected View mBottom;
    private ImageView mFlash;
    private boolean mFlashOn;

    /**
     * @return the layout holding sfv_camera, ll_title (with iv_title_flash_led and
     * iv_title_change_camera) and ll_bottom (with iv_camera_take_photo)
     */
    protected abstract int getLayoutId();

    /**
     * The take button was pressed.
     */
    protected abstract void onTake();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mHolder = ((SurfaceView) findViewById(R.id.sfv_camera)).getHolder();
        mHolder.addCallback(this);
        mTitle = findViewById(R.id.ll_title);
        mBottom = findViewById(R.id.ll_bottom);
        mFlash = (ImageView) findViewById(R.id.iv_title_flash_led);
        mFlash.setOnClickListener(this);
        findViewById(R.id.iv_title_change_camera).setOnClickListener(this);
        findViewById(R.id.iv_camera_take_photo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mCamera == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_camera_take_photo) {
            onTake();
        } else if (id == R.id.iv_title_flash_led) {
            setFlash(!mFlashOn);
        } else if (id == R.id.iv_title_change_camera && Camera.getNumberOfCameras() > 1) {
            releaseCamera();
            mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
            openCamera();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Opens camera mCameraId and starts its preview on the surface; a camera that cannot be opened
     * (in use, or no permission) closes the screen without a result.
     */
    protected void openCamera() {
        try {
            mCamera = Camera.open(mCameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            mOrientation = info.orientation;
            // the front camera's preview is mirrored, so it turns the other way
            mCamera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - info.orientation) % 360 : info.orientation);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setRotation(info.orientation);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(parameters);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            mFlashOn = false;
            mFlash.setImageResource(R.mipmap.led_off);
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            finish();
        }
    }

    protected void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Turns the torch on or off; cameras without one (most front cameras) keep it off.
     */
    private void setFlash(boolean on) {
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
        mFlashOn = on;
        mFlash.setImageResource(on ? R.mipmap.led_on : R.mipmap.led_off);
    }

    /**
     * @return a new file named after the current time in the app's external files directory dir
     * (internal files directory when no external storage is mounted)
     */
    protected File newFile(String dir, String suffix) {
        File folder = getExternalFilesDir(dir);
        if (folder == null) {
            folder = getFilesDir();
        }
        return new File(folder, System.currentTimeMillis() + suffix);
    }
}
