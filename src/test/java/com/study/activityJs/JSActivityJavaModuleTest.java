/*
 * Drives the React Native module registered as "RNNative", taken from the main activity's React
 * context, and checks the intents it starts. openNativeView starts an activity by class name and
 * settles its promise. openXuexiQiangdianApp passes ten string values to a separate study
 * activity. openShowImageView copies the index, watermark, needWater and URL list into the image
 * viewer's extras. The started study activity is built from its intent to check its own React
 * instance, root props and bundle URL. dismiss() on that instance's module finishes only the study
 * screen.
 */
package com.study.activityJs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.RecordingPromise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.scrmapp.MainActivity;
import com.study.LongLargeImageActivity;
import com.study.StudyLoadJsActivity;
import com.study.docview.OnlyPdfViewActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class JSActivityJavaModuleTest {

    @Test
    public void opensTheNativeScreensAndDismissesTheCurrentOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The module is looked up by its registered name in the current React context, so the
        // context must already exist once setup() returns.
        JSActivityJavaModule rnNative = (JSActivityJavaModule) main.getReactInstanceManager()
                .getCurrentReactContext().getNativeModule("RNNative");
        // Started activities queue on the application shadow, and each getNextStartedActivity()
        // takes the oldest one, so every check reads the intent from the call just made.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        RecordingPromise opened = new RecordingPromise();
        // The promise is expected to be resolved once the activity for the given class has been
        // started.
        rnNative.openNativeView(OnlyPdfViewActivity.class.getName(), opened);
        assertEquals(OnlyPdfViewActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(opened.isResolved());
        RecordingPromise missing = new RecordingPromise();
        // An unknown class name settles the promise without resolving it, so it is rejected.
        rnNative.openNativeView("com.study.NoSuchActivity", missing);
        assertTrue(missing.isSettled());
        assertFalse(missing.isResolved());

        // the study sub-app: its own React instance, the ten values as its initial props
        String[][] values = {{"ip", "127.0.0.1"}, {"port", "8081"}, {"appName", "xuexiqiangdian"}, {"appVersion", "1.0.2"},
                {"protocol", "http"}, {"token", "tk-1"}, {"wechatID", "wx-7"}, {"themeColor", "#3385FF"},
                {"username", "zhang"}, {"password", "secret"}};
        WritableMap study = Arguments.createMap();
        for (String[] value : values) {
            study.putString(value[0], value[1]);
        }
        rnNative.openXuexiQiangdianApp(study);
        Intent started = app.getNextStartedActivity();
        // The study activity is built from the intent that was actually started, so it sees
        // exactly the extras the module wrote.
        StudyLoadJsActivity sub = Robolectric.buildActivity(StudyLoadJsActivity.class, started).setup().get();
        // The React root view is the first child of the content frame.
        ReactRootView root = (ReactRootView) ((ViewGroup) sub.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("xuexiqiangdian", root.getJSModuleName());
        for (String[] value : values) {
            assertEquals(value[1], started.getStringExtra(value[0]));
            // Each value must arrive both as a string extra on the intent and as a string in the
            // root view's initial props.
            assertEquals(value[1], root.getAppProperties().getString(value[0]));
        }
        assertNotSame(main.getReactInstanceManager(), sub.getReactInstanceManager());
        assertEquals("http://127.0.0.1:8081/index.bundle?platform=android", sub.getReactInstanceManager().getJSBundleFile());
        // a JS number is passed on as its digits
        Bundle numeric = new Bundle();
        // An int 8081 is expected to come out as the extra "8081".
        numeric.putInt("port", 8081);
        rnNative.openXuexiQiangdianApp(Arguments.fromBundle(numeric));
        assertEquals("8081", app.getNextStartedActivity().getStringExtra("port"));

        WritableMap show = Arguments.createMap();
        show.putString("index", "1");
        show.putString("waterMark", "XXQD-zhang");
        show.putString("needWater", "1");
        WritableArray urls = Arguments.createArray();
        urls.pushString("http://127.0.0.1/a.png");
        urls.pushString("http://127.0.0.1/b.gif");
        show.putArray("urls", urls);
        rnNative.openShowImageView(show);
        // The image viewer intent is the next one on the queue, after the study intents above.
        started = app.getNextStartedActivity();
        assertEquals(LongLargeImageActivity.class.getName(), started.getComponent().getClassName());
        Bundle extras = started.getExtras();
        assertEquals("1", extras.getString("index"));
        assertEquals("XXQD-zhang", extras.getString("waterMark"));
        assertEquals("1", extras.getString("needWater"));
        // The URLs come through as a string ArrayList, in the order they were pushed.
        assertEquals(Arrays.asList("http://127.0.0.1/a.png", "http://127.0.0.1/b.gif"), extras.getStringArrayList("urls"));

        // the sub-app's RNNative closes the sub-app's screen, the one its instance shows
        ((JSActivityJavaModule) sub.getReactInstanceManager().getCurrentReactContext().getNativeModule("RNNative")).dismiss();
        // Only the study screen finishes; the main activity shown by the other instance stays
        // open.
        assertTrue(sub.isFinishing());
        assertFalse(main.isFinishing());
    }
}
