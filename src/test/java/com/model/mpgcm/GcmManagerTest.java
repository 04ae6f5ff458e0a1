/*
 * Tests, under Robolectric, the React native module GcmManager end to end. It starts and stops the
 * GCMService polling service, and turns each message pulled from a local backend into a
 * notification whose tap reaches JavaScript as an event. It also logs in again on an expired
 * token, reports per-ROM push registration ids, wakes the app and saves the login address for the
 * next application start. Each test gets a fresh backend and MainActivity from setUp, takes the
 * module from that activity's React context, and stops the backend in tearDown. The helpers queue
 * messages on the backend, run the service start that the module requested, fire the polling alarm
 * and collect notifications and emitted events.
 */
package com.model.mpgcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.RecordingPromise;
import com.lorrirex.common.auth.MPLoginManager;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.SDKJson;
import com.lorrirex.common.okhttp.HttpConst;
import com.lorrirex.common.okhttp.LocalBackend;
import com.lorrirex.common.okhttp.OkHttp;
import com.ly.scrmmanagerapp.ManagerLoadJsActivity;
import com.scrmapp.MainActivity;
import com.scrmapp.MainApplication;
import com.scrmapp.util.PreferenceUtils;

import mpserver.MpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmManagerTest {

    /**
     * Robolectric's application, used for every system-service lookup; its shadow records started
     * and stopped services, registered receivers and sent broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MpServer server;
    private ReactContext js;
    private GcmManager gcm;

    @Before
    public void setUp() throws Exception {
        // Started before the activity and stopped in tearDown, so server.getPort() in serverInfo
        // always names this test's backend.
        server = LocalBackend.start();
        js = Robolectric.setupActivity(MainActivity.class).getReactInstanceManager().getCurrentReactContext();
        // The module is looked up by its registered React name, and the cast fails if another
        // class is registered under it.
        gcm = (GcmManager) js.getNativeModule("GcmManager");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What JS hands start(): the replacement's address and test_user's login, all strings. */
    private String serverInfo(String token) {
        // Every value is a JSON string, the port included: a backend on port 54321 gives
        // "port":"54321". Only the token varies, so a test can pass a real, an expired or a dummy
        // token.
        return "{\"protocol\":\"http\",\"ip\":\"127.0.0.1\",\"port\":\"" + server.getPort() + "\",\"userId\":\"10001\","
                + "\"userName\":\"test_user\",\"password\":\"test123\",\"token\":\"" + token + "\",\"deviceToken\":\"dev-1\"}";
    }

    /** Queues a message for test_user (10001) on the replacement's push endpoint. */
    private void queue(String msg) throws Exception {
        // Encryption is switched off for the body, and user_id 10001 matches the userId in
        // serverInfo, so the service's pull for that user returns the message.
        OkHttp.newPostCall(HttpConst.pushMsgUrl(), new SDKJson().put("user_id", "10001").put("msg", msg).setIsencryt(false));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The GCMService start that start() asked for, run as the system would. */
    private ServiceController<GCMService> runService() {
        // getNextStartedService consumes the recorded start, which is why the first test only
        // peeks at it before calling this.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(GCMService.class.getName(), start.getComponent().getClassName());
        // Flags 0 and start id 1; the alarm's later command in poll uses start id 2.
        return Robolectric.buildService(GCMService.class, start).create().startCommand(0, 1);
    }

    /** Fires the polling alarm into the service and waits for the expected notifications of its pull. */
    private List<Notification> poll(ServiceController<GCMService> service, int expected) throws Exception {
        // Needs a scheduled alarm. The intent saved in that alarm's PendingIntent is delivered as
        // a second start command, as the alarm would deliver it.
        service.withIntent(shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent()).startCommand(0, 2);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits at most 200 × 50 ms = 10 s, idling the main looper each round so posted work runs.
        // It stops early once the expected count is reached, and returns whatever exists even if
        // fewer, so a shortfall shows up in the caller's assertions.
        for (int i = 0; i < 200 && shadowOf(nm).getAllNotifications().size() < expected; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(nm).getAllNotifications();
    }

    private List<String> events(String name) {
        List<String> data = new ArrayList<>();
        // Keeps emission order and casts each payload to String, so it suits only events whose
        // data is a string.
        for (ReactContext.JSEvent event : js.getEmittedEvents()) {
            if (name.equals(event.name)) {
                data.add((String) event.data);
            }
        }
        return data;
    }

    @Test
    public void startPollsTheServerAndATapReachesJs() throws Exception {
        // A real login first, so the token handed to start() is valid and no re-login is needed.
        MPLoginManager.login(app, HttpConst.loginUrl(), "test_user", "test123");
        String token = DataManager.getInstance().getToken();
        List<String> sent = new ArrayList<>();
        // All ten are queued before start(), so the single pull in poll returns them together.
        for (int i = 0; i < 10; i++) {
            sent.add("hello " + i);
            queue("hello " + i);
        }

        gcm.start(serverInfo(token));
        // Idling lets start()'s work on the main looper, push registration included, finish before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceUtils.getInstance(app).getString("xiaomi_regid").isEmpty());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(GcmManager.ACTION_CLICK_NOTIFICATION)));
        // Peeked, not taken, so runService still finds this start.
        Intent start = shadowOf(app).peekNextStartedService();
        assertEquals("10001", start.getStringExtra(GCMService.KEY_USER_ID));
        assertEquals(String.valueOf(server.getPort()), start.getStringExtra(GCMService.KEY_PORT));
        assertEquals(token, start.getStringExtra(GCMService.KEY_TOKEN));
        ServiceController<GCMService> service = runService();
        // The polling alarm repeats every 30000 ms, i.e. 30 s.
        assertEquals(30000, alarms().peekNextScheduledAlarm().interval);

        // the ten messages of one pull: ten notifications, each tap with its own text
        List<Notification> shown = poll(service, 10);
        List<String> texts = new ArrayList<>();
        for (Notification notification : shown) {
            texts.add(shadowOf(notification).getContentText().toString());
            // Taps are sent in notification order, so before sorting the emitted events must match
            // the texts one for one.
            notification.contentIntent.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(texts, events("Notification"));
        // Sorting removes any dependence on display order; "hello 0" to "hello 9" sort
        // lexicographically into exactly the order they were sent.
        Collections.sort(texts);
        assertEquals(sent, texts);
    }

    @Test
    public void anExpiredTokenLogsInAgainAndPullsAgain() throws Exception {
        // The "expired" token makes the service log in again with the name and password from
        // serverInfo before both messages can be pulled.
        queue(GCMService.TAG_CLUE_ALLOT + "clue 1");
        queue("after login");
        gcm.start(serverInfo("expired"));
        ServiceController<GCMService> service = runService();

        // both messages of the pull are shown, the clue allocation too
        List<Notification> shown = poll(service, 2);
        List<String> texts = new ArrayList<>();
        for (Notification notification : shown) {
            texts.add(shadowOf(notification).getContentText().toString());
        }
        Collections.sort(texts);
        assertEquals(Arrays.asList(GCMService.TAG_CLUE_ALLOT + "clue 1", "after login"), texts);
        // The re-login stored a new token in DataManager.
        assertNotEquals("expired", DataManager.getInstance().getToken());
        Intent login = null;
        // The last ACTION_LOGIN broadcast wins; if none was sent, login stays null and the test
        // fails.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (GcmManager.ACTION_LOGIN.equals(intent.getAction())) {
                login = intent;
            }
        }
        assertTrue(login.getStringExtra(GcmManager.KEY_EXTRA_DATA).contains("\"userid\":\"10001\""));
    }

    @Test
    public void anAlarmInAFreshProcessPullsWithTheStartsSettingsAndItsStopCancelsTheAlarm() throws Exception {
        queue("while away");
        gcm.start(serverInfo("t"));
        runService();
        // Captured before the state is wiped, as the alarm would survive the process.
        Intent polling = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        // the process dies: the address and the token are gone, and the alarm starts a new service
        ReflectionHelpers.setStaticField(GCMService.class, "IP", "");
        DataManager.getInstance().setToken("");
        ServiceController<GCMService> fresh = Robolectric.buildService(GCMService.class, polling).create().startCommand(0, 1);

        List<Notification> shown = poll(fresh, 1);
        assertEquals("while away", shadowOf(shown.get(0)).getContentText());
        // Destroying the service must cancel its alarm; no stop() from the module is involved
        // here.
        fresh.destroy();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void stopEndsPollingAndUnregistersTheReceiver() {
        gcm.start(serverInfo("t"));
        ServiceController<GCMService> service = runService();
        // Starting schedules exactly one alarm.
        assertEquals(1, alarms().getScheduledAlarms().size());

        gcm.stop();
        assertEquals(GCMService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop request alone does not cancel the alarm; destroying the service does.
        service.destroy();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(GcmManager.ACTION_CLICK_NOTIFICATION)));
    }

    @Test
    public void beforeApi33TheTapReceiverTakesOnlyBroadcastsWithTheAppsPermission() throws Exception {
        // Forces the pre-33 registration path. The finally block restores 35 even if start()
        // throws, so later code does not see the fake level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            gcm.start(serverInfo("t"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        List<String> permissions = new ArrayList<>();
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // Only the module's own receiver is counted, and it must be registered exactly once,
            // with the click permission.
            if (receiver.broadcastReceiver instanceof GcmManager.LocalBroadcastReceiver) {
                permissions.add(receiver.broadcastPermission);
            }
        }
        assertEquals(Collections.singletonList(GcmManager.PERMISSION_CLICK_NOTIFICATION), permissions);
        // signature-level, and this app holds it, so its own taps still arrive
        PackageManager pm = app.getPackageManager();
        // Signature protection plus the app's own request means the app's notification
        // PendingIntents still pass the permission check.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, pm.getPermissionInfo(GcmManager.PERMISSION_CLICK_NOTIFICATION, 0).protectionLevel);
        assertTrue(Arrays.asList(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
                .contains(GcmManager.PERMISSION_CLICK_NOTIFICATION));
    }

    @Test
    public void initNativePushResolvesTheRomsIdAndARegIdBroadcastReachesJs() throws Exception {
        // Each row holds a ROM name, the preference key of its id and the brand code that is
        // expected. For the third row, the display id is "QP1A", the ROM property
        // "EmotionUI_10.0", the id "id-emui" stored under hms_regid, and the promise must give
        // regID "id-emui" and brand "4".
        String[][] roms = {{"flyme", "flyme_regid", "6"}, {"oppo", "oppo_regid", "5"}, {"emui", "hms_regid", "4"},
                {"miui", "xiaomi_regid", "3"}};
        for (String[] rom : roms) {
            ShadowSystemProperties.override("ro.build.display.id", rom[0].equals("flyme") ? "Flyme 8.1.0.0A" : "QP1A");
            ShadowBuild.setManufacturer(rom[0].equals("oppo") ? "OPPO" : "Xiaomi");
            ShadowSystemProperties.override("ro.build.version.emui", rom[0].equals("emui") ? "EmotionUI_10.0" : "");
            PreferenceUtils.getInstance(app).putString(rom[1], "id-" + rom[0]);
            RecordingPromise promise = new RecordingPromise();
            gcm.initNativePush(promise);
            // The row name is the assertion message, so a failure names the ROM.
            assertEquals(rom[0], "id-" + rom[0], ((ReadableNativeMap) promise.getValue()).getString("regID"));
            assertEquals(rom[0], rom[2], ((ReadableNativeMap) promise.getValue()).getString("brand"));
        }

        // on Xiaomi push, start() registers, and the id comes back to JS with its brand
        gcm.start(serverInfo("t"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("3|||" + PreferenceUtils.getInstance(app).getString("xiaomi_regid")),
                events("AddOrUpdateRegID"));
    }

    @Test
    public void onFlymeTheFirstStartHandsTheRegIdToJs() {
        // Only the display id is overridden. The one event must carry brand 6 and the id stored
        // under flyme_regid.
        ShadowSystemProperties.override("ro.build.display.id", "Flyme 8.1.0.0A");
        gcm.start(serverInfo("t"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("6|||" + PreferenceUtils.getInstance(app).getString("flyme_regid")),
                events("AddOrUpdateRegID"));
    }

    @Test
    public void wakeupAppOpensTheScreenOnlyWhenTheAppIsNotInFront() {
        // The manager sub-app's own GcmManager class, taken from ManagerLoadJsActivity's React
        // context; each of the two modules must start its own activity.
        com.ly.scrmmanagerapp.model.mpgcm.GcmManager lyGcm = (com.ly.scrmmanagerapp.model.mpgcm.GcmManager)
                Robolectric.setupActivity(ManagerLoadJsActivity.class).getReactInstanceManager()
                        .getCurrentReactContext().getNativeModule("GcmManager");

        // in the background: the app's own task is still listed
        inFront(false, MainActivity.class.getName());
        gcm.wakeupApp();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The flags must be exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
        lyGcm.wakeupApp();
        assertEquals(ManagerLoadJsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // getNextStartedActivity consumed the earlier starts, so null here proves that neither
        // module started anything while the app is in front.
        inFront(true, ManagerLoadJsActivity.class.getName());
        gcm.wakeupApp();
        lyGcm.wakeupApp();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void savedLoginInfoIsTheAddressOfTheNextStart() {
        String port = String.valueOf(server.getPort());
        // The address must come back only through a new application start, checked by
        // assertRestoredAtStart.
        gcm.saveLoginInfo(serverInfo("t"));
        assertRestoredAtStart(port);

        // the manager sub-app's copy
        new com.ly.scrmmanagerapp.model.mpgcm.GcmManager(new ReactApplicationContext(app)).saveLoginInfo(
                serverInfo("t").replace(port, "8090"));
        assertRestoredAtStart("8090");
    }

    /** A new MainApplication start (over the same storage) sets HttpConst to 127.0.0.1:port. */
    private void assertRestoredAtStart(String port) {
        // Set to "1" first, so the assertions prove onCreate restored the port rather than finding
        // it left over.
        HttpConst.setPort("1");
        MainApplication next = new MainApplication();
        // attachBaseContext is protected, so it is called by reflection; the new application then
        // reads the same preferences as app.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, next, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        next.onCreate();
        assertEquals("127.0.0.1", HttpConst.getIP());
        assertEquals(port, HttpConst.getPort());
    }

    /** The app's process in front or not, its task with the activity named on top. */
    private void inFront(boolean front, String topClass) {
        // A process entry with the app's package and the current pid; its importance decides
        // foreground (FOREGROUND) or background (CACHED).
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                android.os.Process.myPid(), null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), topClass);
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // Each list is replaced by a single entry, so the module sees only this process and this
        // task.
        am.setProcesses(Collections.singletonList(process));
        am.setTasks(Collections.singletonList(task));
    }
}
