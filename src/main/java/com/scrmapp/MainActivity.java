package com.scrmapp;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

/**
 * The app's first screen: the React Native app "scrmapp" over AppReactPackage's modules.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "scrmapp";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.setIsMainActivityLive(true);
    }

    @Override
    protected void onDestroy() {
        MainApplication.setIsMainActivityLive(false);
        super.onDestroy();
    }
}
