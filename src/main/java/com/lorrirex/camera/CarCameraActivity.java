package com.lorrirex.camera;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorrirex.common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo screen: previews the camera and on the take button saves one JPEG, shows it over the
 * preview and finishes with result code 110 and the photo's path in the "cameraResult" extra.
 */
public class CarCameraActivity extends BaseCameraActivity implements Camera.PictureCallback {

    /**
     * Set while a picture is being taken, so a second press does not call takePicture again.
     */
    private boolean mTaking;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera2;
    }

    @Override
    protected void onTake() {
        if (!mTaking) {
            mTaking = true;
            mCamera.takePicture(null, null, this);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        File file = newFile(Environment.DIRECTORY_PICTURES, ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
            mTaking = false;
            camera.startPreview();
            return;
        }
        ImageView preview = (ImageView) findViewById(R.id.iv_photo_preview);
        preview.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        preview.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);
        mBottom.setVisibility(View.GONE);
        setResult(110, new Intent().putExtra("cameraResult", file.getPath()));
        finish();
    }
}
