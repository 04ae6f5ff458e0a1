/*
 * Bridges JavaScript to a native face-recognition page and returns its outcome through a promise.
 * sign checks storage permission, asking for it and rejecting if it is missing; otherwise it
 * stores the promise and starts H5Activity for a result. The constructor registers the module as
 * an activity listener, so onActivityResult receives that result and settles the stored promise. A
 * second sign call before the result arrives replaces the pending promise.
 */
package com.model.faceSign;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 一个继承自ReactContextBaseJavaModule类的自定义模块类
 */
public class FaceSignModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Static, so every instance shares the context last passed to a constructor.
     */
    private static ReactApplicationContext mReactContext;
    /**
     * Holds the promise between sign and the asynchronous activity result.
     */
    private Promise mPromise;
    /**
     * Request code handed to EasyPermissions for the storage prompt.
     */
    public static final int REQUEST_PERMISSION_STORAGE=0;
    public static final int REQUEST_PERMISSION_CAMERA=1;
    public static final int REQUEST_FACE_SIGN=2;
    /**
     * 构造方法
     *
     * @param reactContext React上下文
     */
    public FaceSignModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // Without this registration onActivityResult is never called and the promise never
        // settles.
        mReactContext.addActivityEventListener(this);
    }

    /**
     * 返回一个字符串名字
     *
     * @return 模块名
     */
    @Override
    public String getName() {
        // JavaScript finds the module under this name in NativeModules.
        return "FaceSignAndroidNative";
    }

    /**
     * 对外提供的方法，对应JS调用的方法。
     *
     * @param url 人脸识别页面地址
     * @param promise 返回识别结果
     */

    @ReactMethod
    public void sign(String url, Promise promise) {
        //首先检查有没有读取存储权限
        if (!EasyPermissions.hasPermissions(mReactContext, Manifest
                .permission.WRITE_EXTERNAL_STORAGE) && getCurrentActivity() != null) {
            EasyPermissions.requestPermissions(getCurrentActivity(), "请同意使用存储功能",
                    REQUEST_PERMISSION_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The promise is rejected here, so JS must call sign again once storage permission is
            // granted.
            promise.reject("error", "请同意使用存储功能");
            return;
        }
        // Stored before launching, because the result arrives later in a separate callback.
        mPromise=promise;
        try {

            Activity activity = getCurrentActivity();
            Intent intent = new Intent(activity, H5Activity.class);
            intent.putExtra("url",url);
            intent.putExtra("view_file",false);
            // REQUEST_FACE_SIGN lets onActivityResult pick out this page's result.
            activity.startActivityForResult(intent,REQUEST_FACE_SIGN);
        }catch (Exception e){
            // Any exception while building or starting the intent rejects right away.
            mPromise.reject("error","人脸识别调起失败！");
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult","requestCode:"+requestCode+",resultCode:"+resultCode);
        // The face-sign request with RESULT_OK resolves the promise; a cancel rejects it.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FACE_SIGN) {
            Log.i("data:",data.toString());
            String result=data.getStringExtra("result");
            Log.i("onActivityResult","result="+result);
            // A result of "1" resolves "1"; any other string, such as "2", resolves "0".
            if(result.equals("1")){
                mPromise.resolve("1");
            }else {
                mPromise.resolve("0");
            }
        } else if (requestCode == REQUEST_FACE_SIGN && mPromise != null) {
            mPromise.reject("error", "人脸识别取消");
            mPromise = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
