/*
 * Exposes to React Native, as RNVideoRecord, two promise-based calls that open a camera activity
 * for a result: present for a video recording and takeHeadStockPhoto for a photo. Each call stores
 * its promise in mPromise, checks permissions and starts its activity with request code 101 or
 * 105. The constructor registers the module as an activity event listener, so onActivityResult
 * later settles the stored promise. A recording result goes through parseResult, which turns the
 * returned CameraResult into a map of file URIs. There is one mPromise field, so a newer call
 * replaces the stored promise.
 */
package com.model.vedio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.lorrirex.camera.CameraRecordActivity;
import com.lorrirex.camera.CarCameraActivity;
import com.lorrirex.camera.state.CameraResult;

public class VedioManager extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Error code passed as the first argument of every reject in this class.
     */
    private final String ERR = "error";

    private ReactApplicationContext mReactContext;
    /**
     * Promise of the latest present or takeHeadStockPhoto call, read by onActivityResult and
     * parseResult and set to null after a launch failure or a cancel.
     */
    private Promise mPromise;

    /**
     * 构造方法
     *
     * @param reactContext
     */
    public VedioManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
        // Without this registration onActivityResult below would never run for the activities
        // started here.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "RNVideoRecord";
    }

    /**
     * 启动录制界面
     *
     * @param promise
     */
    @ReactMethod
    public void present(Promise promise) {
        mPromise = promise;
        // 判断是否有权限使用摄像头和麦克风
        boolean cameraGranted = PermissionCheckUtil.checkSelfPermission(Manifest.permission.CAMERA);
        // Audio permission is checked through a helper that takes the context, unlike the camera
        // check.
        boolean audio = CheckAudioPermission.isHasPermission(mReactContext);
        // Both permissions are needed; if either is missing the promise resolves with null instead
        // of rejecting, the same value parseResult gives for a null result.
        if (cameraGranted && audio) {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                mPromise.reject(ERR, "Activity doesn't exist");
                return;
            }
            try {
                // Request code 101 is the one onActivityResult reads a CameraResult for.
                currentActivity.startActivityForResult(new Intent(currentActivity, CameraRecordActivity.class), 101);
            } catch (Exception e) {
                mPromise.reject(ERR, e);
                // Cleared so the null checks in onActivityResult and parseResult see no pending
                // call.
                mPromise = null;
            }
        } else {
            mPromise.resolve(null);
        }
    }


    /**
     * 拍照
     *
     * @param promise
     */
    @ReactMethod
    public void takeHeadStockPhoto(Promise promise) {
        mPromise = promise;
        boolean cameraGranted = PermissionCheckUtil.checkSelfPermission(Manifest.permission.CAMERA);
        if (cameraGranted) {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                mPromise.reject(ERR, "Activity doesn't exist");
                return;
            }
            try {
                // Request code 105 pairs with result code 110 in onActivityResult; another result
                // code rejects the promise.
                currentActivity.startActivityForResult(new Intent(currentActivity, CarCameraActivity.class), 105);
            } catch (Exception e) {
                mPromise.reject(ERR, e);
                mPromise = null;
            }
        } else {
            // Unlike present, a missing permission here rejects; promise is the same object just
            // stored in mPromise.
            promise.reject(ERR, "No camera permission");
        }
    }

    /**
     * activity 结果
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Result code 100 means a recording came back and 110 a photo; any other code for these
        // requests, such as a cancel, rejects the promise.
        if (resultCode == 100) {
            CameraResult result = null;
            // Only request 101 fills result; result code 100 with any other request leaves it
            // null, so parseResult resolves null.
            switch (requestCode) {
                case 101:
                    // For recordings the cameraResult extra holds a serialized CameraResult.
                    result = (CameraResult) data.getExtras().getSerializable("cameraResult");
                    break;

            }
            parseResult(result);
        } else if (resultCode == 110) {
            String photoUri;
            switch (requestCode) {
                case 105:
                    // For photos the same extra key holds a String path instead.
                    photoUri = data.getStringExtra("cameraResult");
                    if (photoUri != null) {
                        mPromise.resolve(photoUri);
                    } else {
                        mPromise.reject(ERR, "保存图片到本地失败");
                    }
                    break;
            }
        } else if ((requestCode == 101 || requestCode == 105) && mPromise != null) {
            mPromise.reject(ERR, "取消");
            mPromise = null;
        }
    }

    /**
     * activity 重新
     *
     * @param intent
     */
    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * 解析返回数据
     *
     * @param result
     */
    private void parseResult(CameraResult result) {
        // Nothing to settle when no call is pending.
        if (mPromise == null) {
            return;
        }
        if (result == null) {
            mPromise.resolve(null);
            return;
        }
        try {
            String frameUri = result.getFrameUri();
            String frameUriFirst = result.getFirstFrameUri();
            String frameUriSecond = result.getSecondFrameUri();
            String frameUriThird = result.getThirdFrameUri();
            String vedioUri = result.getVedioUri();
            WritableArray array = Arguments.createArray();
            array.pushString("file://" + frameUri);
            array.pushString("file://" + frameUriFirst);
            array.pushString("file://" + frameUriSecond);
            array.pushString("file://" + frameUriThird);

            WritableMap map = Arguments.createMap();
            // The resolved map has the keys videoURL and videoCaptures.
            map.putString("videoURL", "file://" + vedioUri);
            map.putArray("videoCaptures", array);
            mPromise.resolve(map);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the getters or the bridge builders rejects the promise.
            mPromise.reject(ERR, e);
        }
    }

}
