// Stand-in for React Native's ReactInstanceManager: one React instance. No JS runs on the JVM; the
// instance builds its ReactApplicationContext, creates the native modules of its packages and
// registers them by getName(), and follows its host activity: resume makes it the current
// activity, activity results and new intents go to the ActivityEventListeners.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private static final String TAG = "ReactNative";

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final String mJSBundleFile;
    private volatile Activity mCurrentActivity;
    private volatile ReactApplicationContext mCurrentReactContext;

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        mApplication = builder.mApplication;
        mPackages = new ArrayList<>(builder.mPackages);
        mJSBundleFile = builder.mJSBundleFile;
    }

    /** Builds the context and its modules once (at once here; React Native does it on a thread). */
    public synchronized void createReactContextInBackground() {
        if (mCurrentReactContext != null) {
            return;
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                reactContext.addNativeModule(module);
                Log.i(TAG, "native module " + module.getName() + " (" + module.getClass().getName() + ")");
            }
        }
        if (mCurrentActivity != null) {
            reactContext.onHostResume(mCurrentActivity);
        }
        mCurrentReactContext = reactContext;
    }

    /** The instance's context, null until createReactContextInBackground (ReactRootView starts it). */
    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public String getJSBundleFile() {
        return mJSBundleFile;
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        ReactContext reactContext = mCurrentReactContext;
        if (reactContext != null) {
            reactContext.onHostResume(activity);
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity != mCurrentActivity) {
            return;
        }
        mCurrentActivity = null;
        ReactContext reactContext = mCurrentReactContext;
        if (reactContext != null) {
            reactContext.onHostDestroy();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReactContext reactContext = mCurrentReactContext;
        if (reactContext != null) {
            reactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        ReactContext reactContext = mCurrentReactContext;
        if (reactContext != null) {
            reactContext.onNewIntent(mCurrentActivity, intent);
        }
    }
}
