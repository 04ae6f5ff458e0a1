/*
 * Robolectric tests of the shared application base through TestApplication. They cover typed user
 * settings, the registry of open activities with current-activity tracking and finish-all, and
 * phone or pad by screen size. They also cover the per-account screenshot directory, receiver
 * registration with an optional broadcast permission, and the default uncaught-exception handler,
 * which ends in exit.
 */
package com.lorrirex.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Process;

import com.lorrirex.common.enums.DeviceType;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BaseApplicationTest {

    public static class PlainActivity extends BaseActivity {
    }

    private TestApplication app;

    @Before
    public void setUp() {
        app = (TestApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void settingsRegistryDeviceTypeScreenshotsAndReceivers() {
        app.setUserSetting("pageSize", 20);
        // Read into an int, so the stored value comes back typed.
        int pageSize = app.getUserSetting("pageSize");
        assertEquals(20, pageSize);

        Activity first = Robolectric.buildActivity(PlainActivity.class).setup().get();
        Activity second = Robolectric.buildActivity(PlainActivity.class).setup().get();
        // The last activity set up is the current one.
        assertEquals(second, app.getCurrentActivity());
        // The argument is spared, and every other registered activity finishes.
        app.finishAllActivities(second);
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
        app.finishAllActivities();
        assertTrue(second.isFinishing());
        // After finishing all, no current activity remains.
        assertNull(app.getCurrentActivity());

        assertEquals(DeviceType.Android_Phone, app.getDeviceType());
        // +large adds the large-screen qualifier, which makes the device a pad.
        RuntimeEnvironment.setQualifiers("+large");
        assertEquals(DeviceType.Android_Pad, app.getDeviceType());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Without external storage there is no screenshot directory.
        assertNull(app.getScreenshotDirPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.setUserAccount("alice");
        String dir = app.getScreenshotDirPath();
        // The path ends in user/alice/screenshot, and the directory exists after the call.
        assertTrue(dir, dir.endsWith(File.separator + "user" + File.separator + "alice" + File.separator + "screenshot"));
        assertTrue(new File(dir).isDirectory());
        app.setUserAccount("bob");
        // The path stays the same after the account changes, so the account seen on the first call
        // is the one used.
        assertEquals(dir, app.getScreenshotDirPath());

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        app.registerReceiver(receiver, new IntentFilter("com.scrmapp.OPEN"));
        app.permission = "com.scrmapp.permission.BROADCAST";
        // Once permission is set, later registerReceiver calls pass it as the broadcast
        // permission; the registration before it had none.
        app.registerReceiver(receiver, new IntentFilter("com.scrmapp.LIMITED"));
        List<ShadowApplication.Wrapper> receivers = shadowOf(app).getRegisteredReceivers();
        assertNull(receivers.get(receivers.size() - 2).broadcastPermission);
        assertEquals(app.permission, receivers.get(receivers.size() - 1).broadcastPermission);
    }

    @Test
    public void anUncaughtExceptionEndsInExit() throws Exception {
        Activity open = Robolectric.buildActivity(PlainActivity.class).setup().get();
        Thread worker = new Thread("worker");
        // Calls the installed default handler directly, as a crash on the worker thread would.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(worker, new IllegalStateException("boom"));
        // exit(): the activities finish, and with no main service stopped the process is killed.
        assertTrue(open.isFinishing());
        assertNull(app.getCurrentActivity());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
