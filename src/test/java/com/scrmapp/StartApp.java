package com.scrmapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.lorrirex.common.okhttp.LocalBackend;

import java.io.File;
import java.io.FileOutputStream;

import mpserver.MpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The app's start in Robolectric (README: mvn -B -q test -Dtest=StartApp): MainApplication is
 * created, MainActivity launched, the native modules its React instance registered are printed and
 * the screen is written to target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    @Test
    public void start() throws Exception {
        // HttpConst's default address is never contacted: it points at the backend stand-in
        // (stubs/mp-server), run in-process, before the application (whose start restores the
        // router address) is created.
        MpServer server = LocalBackend.start();
        System.out.println("Backend stand-in: " + server.getBaseUrl());
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getName() + " (" + app.getClass().getName() + ")");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ReactContext reactContext = activity.getReactInstanceManager().getCurrentReactContext();
        System.out.println("Native modules registered: " + reactContext.getNativeModules().size());
        for (NativeModule module : reactContext.getNativeModules()) {
            System.out.println("  " + module.getName() + " (" + module.getClass().getName() + ")");
        }
        assertTrue(MainApplication.getIsMainActivityLive());
        assertSame(activity, reactContext.getCurrentActivity());

        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/screens/main.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getPath());

        controller.pause().stop().destroy();
        assertFalse(MainApplication.getIsMainActivityLive());
        server.stop();
    }
}
