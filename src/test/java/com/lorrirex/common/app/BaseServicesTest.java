/*
 * Robolectric tests of the base service and base receiver on TestApplication. Receivers registered
 * by the main service take the application's broadcast permission. Destroying the service runs its
 * before and after hooks in that order and kills the process. The base receiver clears the intent
 * action when no user is signed in.
 */
package com.lorrirex.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BaseServicesTest {

    /**
     * Static so the service instance Robolectric creates can record into it; cleared in setUp.
     */
    static final List<String> hooks = new ArrayList<>();

    public static class MainService extends BaseMainService {
        /**
         * Returns null; the test only creates and destroys the service.
         */
        @Override public IBinder onBind(Intent intent) { return null; }
        @Override public void onBeforeDestroy() { hooks.add("before"); }
        @Override public void onAfterDestory() { hooks.add("after"); }
    }

    public static class Receiver extends BaseBroadcastReceiver {
    }

    private TestApplication app;

    @Before
    public void setUp() {
        app = (TestApplication) RuntimeEnvironment.getApplication();
        hooks.clear();
    }

    @Test
    public void mainServiceLimitsItsReceiversAndEndsTheProcess() {
        app.permission = "com.scrmapp.permission.BROADCAST";
        // Only create runs; the service is neither started nor bound.
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        controller.get().registerReceiver(new Receiver(), new IntentFilter("com.scrmapp.PUSH"));
        List<ShadowApplication.Wrapper> receivers = shadowOf(app).getRegisteredReceivers();
        // The newest registration carries the permission set on the application.
        assertEquals(app.permission, receivers.get(receivers.size() - 1).broadcastPermission);

        controller.destroy();
        // before runs ahead of after, and then the process is killed.
        assertEquals(Arrays.asList("before", "after"), hooks);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void receiverClearsTheActionWithoutAUser() {
        Intent intent = new Intent("com.scrmapp.PUSH");
        new Receiver().onReceive(app, intent);
        // No user is set yet, so the action becomes the empty string.
        assertEquals("", intent.getAction());

        app.setUserId("u1");
        intent = new Intent("com.scrmapp.PUSH");
        new Receiver().onReceive(app, intent);
        // With a user, the action is left unchanged.
        assertEquals("com.scrmapp.PUSH", intent.getAction());
    }
}
