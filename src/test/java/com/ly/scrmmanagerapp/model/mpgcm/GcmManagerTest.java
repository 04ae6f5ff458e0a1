/*
 * Runs the manager sub-app's GcmManager end to end against a local backend. The test logs in,
 * queues three pushes for user 10002, starts polling from the JS module with a JSON config, and
 * drives the started GCMService through its alarm. It then taps every shown notification and
 * checks the event each one emits to JS. Next it checks that stop ends the service, its alarms and
 * the receiver, and how the receiver is registered below API 33. The backend is stopped in
 * finally, even when an assertion fails.
 */
package com.ly.scrmmanagerapp.model.mpgcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.facebook.react.bridge.ReactContext;
import com.lorrirex.common.auth.MPLoginManager;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.SDKJson;
import com.lorrirex.common.okhttp.HttpConst;
import com.lorrirex.common.okhttp.LocalBackend;
import com.lorrirex.common.okhttp.OkHttp;
import com.ly.scrmmanagerapp.ManagerLoadJsActivity;

import mpserver.MpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class GcmManagerTest {

    /** The registrations of GcmManager's tap receiver. */
    private static List<ShadowApplication.Wrapper> tapReceivers(Application app) {
        // Keeps only the registrations whose receiver is GcmManager's LocalBroadcastReceiver, so
        // their count, flags and permission can be checked.
        List<ShadowApplication.Wrapper> taps = new ArrayList<>();
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof GcmManager.LocalBroadcastReceiver) {
                taps.add(receiver);
            }
        }
        return taps;
    }

    @Test
    public void theManagerSubAppPollsShowsATapToJsAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // LocalBackend starts the server on a free port and points HttpConst at it, so loginUrl
        // and pushMsgUrl reach this server.
        MpServer server = LocalBackend.start();
        try {
            ReactContext js = Robolectric.setupActivity(ManagerLoadJsActivity.class).getReactInstanceManager()
                    .getCurrentReactContext();
            // The module is taken from the sub-app activity's React context, the same object JS
            // calls.
            GcmManager gcm = (GcmManager) js.getNativeModule("GcmManager");
            MPLoginManager.login(app, HttpConst.loginUrl(), "manager", "manager123");
            // Two messages share one prefix and one starts with TAG_CLUE_ALLOT, so both kinds are
            // queued; each is posted unencrypted for user 10002.
            for (String msg : new String[] {"[审批]order 7", "[审批]order 8", GCMService.TAG_CLUE_ALLOT + "clue 9"}) {
                OkHttp.newPostCall(HttpConst.pushMsgUrl(), new SDKJson().put("user_id", "10002").put("msg", msg)
                        .setIsencryt(false));
            }

            // The config's token is the one the login just stored in DataManager.
            gcm.start("{\"protocol\":\"http\",\"ip\":\"127.0.0.1\",\"port\":\"" + server.getPort() + "\",\"userId\":\"10002\","
                    + "\"userName\":\"manager\",\"password\":\"manager123\",\"token\":\"" + DataManager.getInstance().getToken()
                    + "\",\"deviceToken\":\"dev-2\"}");
            // registered for this app's own broadcasts only
            List<ShadowApplication.Wrapper> taps = tapReceivers(app);
            assertEquals(1, taps.size());
            assertTrue((taps.get(0).flags & Context.RECEIVER_NOT_EXPORTED) != 0);
            // start only queues a GCMService start, so the test builds and starts the service
            // itself from that intent.
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(GCMService.class.getName(), start.getComponent().getClassName());
            ServiceController<GCMService> service = Robolectric.buildService(GCMService.class, start).create().startCommand(0, 1);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            // Sending the alarm's saved intent as a second start command acts as the scheduled
            // alarm firing.
            service.withIntent(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent()).startCommand(0, 2);

            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Polls up to 200 times, 50 ms apart, idling the main looper, until three
            // notifications are shown.
            for (int i = 0; i < 200 && shadowOf(nm).getAllNotifications().size() < 3; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            List<Notification> shown = shadowOf(nm).getAllNotifications();
            // all messages of the pull stay, the clue allocation too, each tap with its own text
            Set<String> tapped = new TreeSet<>();
            for (Notification notification : shown) {
                // Each send delivers one tap. The next emitted event is read by index,
                // tapped.size(), which holds only while each tap emits exactly one event and every
                // text differs. The TreeSet makes the check ignore the order of the notifications.
                notification.contentIntent.send();
                shadowOf(Looper.getMainLooper()).idle();
                tapped.add(js.getEmittedEvents().get(tapped.size()).toString());
            }
            assertEquals(new TreeSet<>(Arrays.asList("Notification: [审批]order 7", "Notification: [审批]order 8",
                    "Notification: " + GCMService.TAG_CLUE_ALLOT + "clue 9")), tapped);
            // a push registration id shares the action, but is no tap
            app.sendBroadcast(new Intent(GcmManager.ACTION_CLICK_NOTIFICATION).setPackage(app.getPackageName())
                    .putExtra("KEY_EXTRA_REGID", "r1"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, js.getEmittedEvents().size());

            gcm.stop();
            assertEquals(GCMService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            service.destroy();
            // After stop and destroy no alarm is left, and the receiver is gone.
            assertTrue(alarms.getScheduledAlarms().isEmpty());
            assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(GcmManager.ACTION_CLICK_NOTIFICATION)));

            // before API 33, senders need the app's signature permission
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
            try {
                // A config without protocol, names or token still registers the receiver.
                gcm.start("{\"ip\":\"127.0.0.1\",\"port\":\"" + server.getPort() + "\",\"userId\":\"10002\"}");
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
            }
            taps = tapReceivers(app);
            assertEquals(1, taps.size());
            assertEquals(GcmManager.PERMISSION_CLICK_NOTIFICATION, taps.get(0).broadcastPermission);
        } finally {
            server.stop();
        }
    }
}
