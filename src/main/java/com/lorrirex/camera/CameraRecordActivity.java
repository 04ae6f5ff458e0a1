package com.lorrirex.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;

import com.lorrirex.camera.state.CameraResult;
import com.lorrirex.common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Video screen: previews the camera, starts recording on the take button and stops on its next
 * press, then saves four frames of the video as JPEGs and finishes with result code 100 and the
 * CameraResult in the "cameraResult" extra.
 */
public class CameraRecordActivity extends BaseCameraActivity {

    private MediaRecorder mRecorder;
    private File mVideoFile;

    @Override
    protected int getLayoutId() {
        return R.layout.common_camera;
    }

    @Override
    protected void onTake() {
        if (mRecorder == null) {
            startRecord();
        } else {
            stopRecord();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // leaving the screen mid-recording drops the recording
        releaseRecorder();
        super.surfaceDestroyed(holder);
    }

    private void startRecord() {
        mVideoFile = newFile(Environment.DIRECTORY_MOVIES, ".mp4");
        mCamera.unlock();
        mRecorder = new MediaRecorder();
        mRecorder.setCamera(mCamera);
        mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setVideoSize(640, 480);
        mRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
        mRecorder.setOrientationHint(mOrientation);
        mRecorder.setOutputFile(mVideoFile.getPath());
        mRecorder.setPreviewDisplay(mHolder.getSurface());
        try {
            mRecorder.prepare();
            mRecorder.start();
            // no flash or camera switch while recording
            mTitle.setVisibility(View.GONE);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
        }
    }

    private void stopRecord() {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stopped before any data was written: nothing recorded, the screen stays ready
            releaseRecorder();
            mVideoFile.delete();
            return;
        }
        releaseRecorder();
        CameraResult result = saveFrames(mVideoFile.getPath());
        if (result != null) {
            setResult(100, new Intent().putExtra("cameraResult", result));
        }
        finish();
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
            mCamera.lock();
            mTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the frames at the start and at a quarter, half and three quarters of the video.
     *
     * @return the video and frame paths, or null when the video cannot be read or a frame saved
     */
    private CameraResult saveFrames(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            long durationUs = Long.parseLong(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            String[] frames = new String[4];
            for (int i = 0; i < frames.length; i++) {
                Bitmap frame = retriever.getFrameAtTime(durationUs * i / frames.length,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                File file = new File(videoPath.replace(".mp4", "_" + i + ".jpg"));
                FileOutputStream out = new FileOutputStream(file);
                try {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                frames[i] = file.getPath();
            }
            return new CameraResult(videoPath, frames[0], frames[1], frames[2], frames[3]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
