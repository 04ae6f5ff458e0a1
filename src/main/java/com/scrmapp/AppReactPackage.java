package com.scrmapp;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.model.vedio.VedioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's native modules, as MainActivity's React instance registers them (JS reaches each as
 * NativeModules.&lt;getName()&gt;).
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new VedioManager(reactContext));
        return modules;
    }
}
