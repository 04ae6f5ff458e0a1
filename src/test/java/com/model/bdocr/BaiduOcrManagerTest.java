package com.model.bdocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.react.bridge.RecordingPromise;
import com.scrmapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaiduOcrManagerTest {

    @Test
    public void generalBasicOCRRejectsWithoutABaiduToken() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        BaiduOcrManager module = (BaiduOcrManager) activity.getReactInstanceManager()
                .getCurrentReactContext().getNativeModule("RNBaiduOCR");

        RecordingPromise promise = new RecordingPromise();
        module.generalBasicOCR(promise);
        assertTrue(promise.isSettled());
        assertFalse(promise.isResolved());
        assertEquals("未获取到百度识别Token", promise.getMessage());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
