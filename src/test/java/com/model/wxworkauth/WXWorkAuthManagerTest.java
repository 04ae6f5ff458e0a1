/*
 * Checks that the module registered as "WXWorkManager" resolves startWXWorkAuth with a non-empty
 * code for a non-empty first argument, and rejects with message "1" when that argument is empty.
 */
package com.model.wxworkauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.RecordingPromise;
import com.scrmapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXWorkAuthManagerTest {

    @Test
    public void startWXWorkAuthResolvesTheCodeAndRejectsARefusedRequest() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WXWorkAuthManager module = (WXWorkAuthManager) activity.getReactInstanceManager()
                .getCurrentReactContext().getNativeModule("WXWorkManager");

        RecordingPromise granted = new RecordingPromise();
        module.startWXWorkAuth("wwauth4d3c2b1a000002", "ww4d3c2b1a", "1000002", granted);
        // The outcome is checked right after the call, with no looper idling, so the promise
        // settles during the call.
        assertTrue(granted.isResolved());
        assertFalse(((String) granted.getValue()).isEmpty());

        // an empty schema cannot be registered, so WeCom refuses the request (errCode 1)
        RecordingPromise refused = new RecordingPromise();
        module.startWXWorkAuth("", "ww4d3c2b1a", "1000002", refused);
        assertTrue(refused.isSettled());
        assertFalse(refused.isResolved());
        assertEquals("1", refused.getMessage());
    }
}
