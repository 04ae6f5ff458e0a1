package com.ly.scrmmanagerapp;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ly.scrmmanagerapp.model.mpgcm.GcmManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The manager sub-app's screen (its GcmManager.wakeupApp brings it forward): a React instance of
 * its own, apart from MainActivity's, whose package holds the sub-app's GcmManager (the app's own
 * module has the same name, so the two cannot share one instance).
 */
public class ManagerLoadJsActivity extends ReactActivity {
    private ReactNativeHost mReactNativeHost;

    @Override
    protected ReactNativeHost getReactNativeHost() {
        if (mReactNativeHost == null) {
            mReactNativeHost = new ReactNativeHost(getApplication()) {
                @Override
                public boolean getUseDeveloperSupport() {
                    return false;
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    return Arrays.<ReactPackage>asList(new ReactPackage() {
                        @Override
                        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                            return Collections.<NativeModule>singletonList(new GcmManager(reactContext));
                        }
                    });
                }
            };
        }
        return mReactNativeHost;
    }

    @Override
    protected String getMainComponentName() {
        return "scrmmanagerapp";
    }
}
