package com.model.faceSign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.react.bridge.RecordingPromise;
import com.scrmapp.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FaceSignModuleTest {

    private static final String URL = "http://127.0.0.1:8080/face/sign";

    private MainActivity activity;
    private FaceSignModule module;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
        module = (FaceSignModule) activity.getReactInstanceManager().getCurrentReactContext()
                .getNativeModule("FaceSignAndroidNative");
    }

    @Test
    public void signShowsThePageAndResolvesItsResult() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecordingPromise signed = new RecordingPromise();
        module.sign(URL, signed);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(H5Activity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(URL, started.intent.getStringExtra("url"));
        assertFalse(started.intent.getBooleanExtra("view_file", true));

        // the page loads the url and reports "1" through its JavaScript interface
        H5Activity page = Robolectric.buildActivity(H5Activity.class, started.intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals(URL, shadowWeb.getLastLoadedUrl());
        ((H5Activity.FaceSignJs) shadowWeb.getJavascriptInterface("FaceSign")).result("1");
        assertTrue(page.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("1", signed.getValue());

        RecordingPromise failed = new RecordingPromise();
        module.sign(URL, failed);
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", "2"));
        assertEquals("0", failed.getValue());

        // backing out of the page rejects
        RecordingPromise cancelled = new RecordingPromise();
        module.sign(URL, cancelled);
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isSettled());
        assertFalse(cancelled.isResolved());
    }

    @Test
    public void signWithoutStoragePermissionRequestsItAndStartsNothing() {
        RecordingPromise promise = new RecordingPromise();
        module.sign(URL, promise);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(FaceSignModule.REQUEST_PERMISSION_STORAGE, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // the only screen started is the platform's permission request
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(promise.isSettled());
        assertFalse(promise.isResolved());
    }
}
