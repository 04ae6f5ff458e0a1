/*
 * Supplies the seven native modules that each React instance built over this package gets.
 * createNativeModules builds a new set bound to the given context on every call, so the main
 * instance and a sub-app's instance each get module objects of their own.
 */
package com.scrmapp;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.model.bdocr.BaiduOcrManager;
import com.model.faceSign.FaceSignModule;
import com.model.ftp.CommonsNetFtpModule;
import com.model.mpgcm.GcmManager;
import com.model.vedio.VedioManager;
import com.model.wxworkauth.WXWorkAuthManager;
import com.study.activityJs.JSActivityJavaModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's native modules, as MainActivity's React instance and StudyLoadJsActivity's sub-app
 * register them (JS reaches each as NativeModules.&lt;getName()&gt;).
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The list order is the order in which the modules are handed to the React instance.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new VedioManager(reactContext));
        modules.add(new CommonsNetFtpModule(reactContext));
        modules.add(new WXWorkAuthManager(reactContext));
        modules.add(new FaceSignModule(reactContext));
        modules.add(new BaiduOcrManager(reactContext));
        modules.add(new JSActivityJavaModule(reactContext));
        modules.add(new GcmManager(reactContext));
        return modules;
    }
}
