package com.lorrirex.camera.view;

import android.graphics.Bitmap;

/**
 * View side of the camera screen; preview, captured picture, button state, focus, tips and video
 * playback are all driven through these callbacks.
 */
public interface CameraView {
    /**
     * start preview callback
     */
    void startPreviewCallback();
    /**
     * show picture after take photo
     * @param bitmap the picture
     * @param autoClose if auto close
     */
    void showPicture(Bitmap bitmap, boolean autoClose);

    /**
     * set the state of the cancel,ok and other buttons
     * @param state the state
     */
    void confirmState(int state);

    /**
     * handler the focus work
     * @param x the x coordinate value
     * @param y the y coordinate value
     * @return if do the focus work
     */
    boolean handlerFoucs(float x, float y);

    /**
     * show a tip to the user
     * @param msg msg will be display on the screen
     */
    void setTip(String msg);

    /**
     * reset the camera state
     * @param currentState the state to reset to
     */
    void resetState(int currentState);

    /**
     * start play video
     */
    void playVideo(Bitmap firstFrame, String videoDirPath);

    /**
     * stop play video
     */
    void stopVideo();
}
