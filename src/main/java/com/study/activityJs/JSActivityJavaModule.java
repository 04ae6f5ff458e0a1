/*
 * Exposes to React Native, under the module name "RNNative", methods that launch native activities
 * and close the current one. Each launcher copies values from the JS map into an intent Bundle,
 * converting them with jsString, and starts the activity from the application context.
 * openNativeView reports the outcome through a Promise, openXuexiQiangdianApp ignores errors,
 * openShowImageView prints them, and dismiss finishes whichever activity is in front.
 * LongLargeImageActivity reads the keys index, waterMark, needWater and urls that
 * openShowImageView writes.
 */
package com.study.activityJs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.study.LongLargeImageActivity;
import com.study.StudyLoadJsActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * rn 打开activity
 */
public class JSActivityJavaModule extends ReactContextBaseJavaModule {

    /**
     * Used both to start activities and to find the activity currently in front for dismiss.
     */
    private final ReactApplicationContext reactContext;

    public JSActivityJavaModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript reaches these methods as NativeModules.RNNative.
        return "RNNative";
    }


    @ReactMethod
    public void openNativeView(String path, Promise promise) {
        try {
            if (reactContext != null) {
                // path must be a fully qualified class name. ClassNotFoundException and any launch
                // failure are caught below and reject the promise.
                Class toClass = Class.forName(path);
                Intent intent = new Intent(reactContext, toClass);
                // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
                // application context rather than on an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reactContext.startActivity(intent);
                // Resolves as soon as startActivity returns, before the target screen has
                // appeared.
                promise.resolve(true);
            }
        } catch (Exception ex) {
            promise.reject("error", ex);
        }
    }

    /**
     * 打开学习强dianRN页面
     */
    @ReactMethod
    public void openXuexiQiangdianApp(ReadableMap map){
        try{
            // 解析成map
            // Every value is read as a String. A JS number arrives as Double: 8081 is passed on
            // as "8081".
            HashMap<String , Object> rnParams = map.toHashMap();
            // A key missing from the JS map yields null, which putString stores as a null extra.
            String ipString= jsString(rnParams.get("ip"));
            String portString= jsString(rnParams.get("port"));
            String appNameString = jsString(rnParams.get("appName"));
            String appVersionString = jsString(rnParams.get("appVersion"));
            String protocolString = jsString(rnParams.get("protocol"));
            String tokenString = jsString(rnParams.get("token"));
            String wechatIDString = jsString(rnParams.get("wechatID"));
            String themeColorString = jsString(rnParams.get("themeColor"));
            String usernameString = jsString(rnParams.get("username"));
            String passwordString = jsString(rnParams.get("password"));
            if (reactContext !=null) {
                Intent intent = new Intent(reactContext, StudyLoadJsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ip",ipString);
                bundle.putString("port",portString);
                bundle.putString("appName",appNameString);
                bundle.putString("appVersion",appVersionString);
                bundle.putString("protocol",protocolString);
                bundle.putString("token",tokenString);
                bundle.putString("wechatID",wechatIDString);
                bundle.putString("themeColor",themeColorString);
                bundle.putString("username",usernameString);
                bundle.putString("password",passwordString);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                reactContext.startActivity(intent);
            }
        }catch (Exception ex){ }
    }

    @ReactMethod
    public void openShowImageView(ReadableMap map){
        try{
            // 解析成map
            HashMap<String , Object> rnParams = map.toHashMap();
            // index is passed on as a string, because LongLargeImageActivity parses it with
            // Integer.parseInt; a JS number 1 becomes "1".
            String index = jsString(rnParams.get("index"));
            String waterMark= jsString(rnParams.get("waterMark"));
            String needWater = jsString(rnParams.get("needWater"));
            // The cast relies on toHashMap turning a JS array into an ArrayList; a non-array value
            // throws ClassCastException, which the catch below prints.
            ArrayList<String> urls= (ArrayList<String>)rnParams.get("urls");

            if (reactContext !=null) {
                Intent intent = new Intent(reactContext, LongLargeImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("index",index);
                bundle.putString("waterMark",waterMark);
                bundle.putString("needWater",needWater);
                // onlyShow is not put in the bundle, so LongLargeImageActivity falls back to its
                // default "0".
                bundle.putStringArrayList("urls",urls);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                reactContext.startActivity(intent);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }



    // A JS value as a string: a whole number arrives as Double and is passed on without ".0".
    private static String jsString(Object value) {
        // Example: 3.0 % 1 is 0, so "3" is returned; 2.5 falls through to toString and gives
        // "2.5"; a boolean true gives "true".
        if (value instanceof Double && (Double) value % 1 == 0) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? null : value.toString();
    }

    /**
     *  关闭当前activity
     */
    @ReactMethod
    public void dismiss() {
        try {
            if (reactContext == null) return;
            // getCurrentActivity returns null when no activity is in front, which the check below
            // handles by doing nothing.
            Activity activity = reactContext.getCurrentActivity();
            if (activity != null) {
                activity.finish();
            }

        } catch (Exception e) {
            // Any failure while finishing is rethrown as JSApplicationIllegalArgumentException
            // carrying the original message.
            throw new JSApplicationIllegalArgumentException(
                    "无法打开activity页面: " + e.getMessage());
        }
    }

}
