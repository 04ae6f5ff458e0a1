package com.study;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.scrmapp.AppReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The study sub-app's screen (RNNative.openXuexiQiangdianApp): a React instance of its own, apart
 * from MainActivity's, whose bundle comes from protocol://ip:port and whose app, named by appName,
 * gets the ten extras (ip, port, appName, appVersion, protocol, token, wechatID, themeColor,
 * username, password) as initial props.
 */
public class StudyLoadJsActivity extends ReactActivity {
    private ReactNativeHost mReactNativeHost;

    @Override
    protected ReactNativeHost getReactNativeHost() {
        if (mReactNativeHost == null) {
            final Bundle extras = getLaunchOptions();
            mReactNativeHost = new ReactNativeHost(getApplication()) {
                @Override
                public boolean getUseDeveloperSupport() {
                    return false;
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    return Arrays.<ReactPackage>asList(new AppReactPackage());
                }

                @Override
                protected String getJSBundleFile() {
                    return extras.getString("protocol") + "://" + extras.getString("ip") + ":"
                            + extras.getString("port") + "/index.bundle?platform=android";
                }
            };
        }
        return mReactNativeHost;
    }

    @Override
    protected String getMainComponentName() {
        return getLaunchOptions().getString("appName");
    }

    @Override
    protected Bundle getLaunchOptions() {
        Bundle extras = getIntent().getExtras();
        return extras != null ? extras : new Bundle();
    }
}
