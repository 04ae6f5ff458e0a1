/*
 * Robolectric tests for the Xiaomi push receiver and the MIUI helper. Intents built as the push
 * service would send them are broadcast to the app and the main looper is idled. The first test
 * then checks the LY_PUSH log, the stored registration id, posted notifications and
 * CLICK_NOTIFICATION broadcasts. The second test fakes the process list to show that initMIUIPush
 * and logoutMIUIPush act only in the main process, reading the client's static sRegId by
 * reflection.
 */
package com.eltario.push.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.scrmapp.util.PreferenceUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MIUIMessageReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers what the Xiaomi push service would broadcast to the app's receiver. */
    private void deliver(MiPushCommandMessage command, String kind, MiPushMessage message) {
        // Aimed at this package so only the app's own receiver gets it; command, kind and message
        // are each passed as null where a case does not use them.
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, command);
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        app.sendBroadcast(intent);
        // The receiver's work runs on the main looper, so idling makes its effects visible before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> clicks() {
        List<Intent> clicks = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("CLICK_NOTIFICATION".equals(intent.getAction())) {
                clicks.add(intent);
            }
        }
        return clicks;
    }

    /**
     * Needs at least one LY_PUSH entry: with an empty list, get(-1) throws.
     */
    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LY_PUSH");
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * Makes MainActivity the top activity of the only task, which the receiver takes as the app
     * running.
     */
    private void appRunning() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "com.scrmapp.MainActivity");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    @Test
    public void registerResultsMessagesAndCommandResults() {
        // A failed registration stores nothing and reports nothing.
        deliver(new MiPushCommandMessage("register", 70000001L, "network", null), null, null);
        assertEquals("注册失败", lastLog());
        assertEquals("", PreferenceUtils.getInstance(app).getString("xiaomi_regid"));
        assertTrue(clicks().isEmpty());

        // A pass-through message arrives as a local notification; with the app not running, tapping
        // it starts MainActivity.
        deliver(null, PushMessageReceiver.KIND_ARRIVED, new MiPushMessage(1, null, null, "会议 10:00", null, null));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("会议 10:00", notification.extras.getString(Notification.EXTRA_TEXT));
        // No running task has been set yet, so the notification's content intent targets
        // MainActivity.
        assertEquals("com.scrmapp.MainActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A clicked notification message, with the app running, is broadcast at once.
        appRunning();
        // With MainActivity on top, the click broadcast comes without the 3 s wait LYPushTest
        // shows for a stopped app, so it is counted right after idling.
        deliver(null, PushMessageReceiver.KIND_CLICKED, new MiPushMessage(0, "标题", "{\"id\":3}", null, null, null));
        assertEquals(1, clicks().size());
        // The third constructor argument is passed on as EXTRA_DATA.
        assertEquals("{\"id\":3}", clicks().get(0).getStringExtra("EXTRA_DATA"));

        // Command results log their string resources with their arguments or the failure reason.
        deliver(new MiPushCommandMessage(MiPushClient.COMMAND_SET_ALIAS, 0L, null, Arrays.asList("u1")), null, null);
        // Result 0 is success, and the single argument is placed in the message.
        assertEquals("设置别名 u1 成功", lastLog());
        deliver(new MiPushCommandMessage(MiPushClient.COMMAND_SET_ACCEPT_TIME, 0L, null,
                Arrays.asList("08:00", "20:00")), null, null);
        // Two arguments are logged as a range.
        assertEquals("设置接收时段 08:00 - 20:00 成功", lastLog());
        deliver(new MiPushCommandMessage(MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC, 22005L, "no topic", null),
                null, null);
        // A non-zero result logs the reason string after the failure text.
        assertEquals("撤销订阅标签失败: no topic", lastLog());
    }

    @Test
    public void miuiRegistersAndUnregistersFromTheMainProcessOnly() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Same pid under two names: other is a non-main process of the app, main the package
        // itself.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":pushservice", android.os.Process.myPid(), null);
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);

        shadowOf(am).setProcesses(Collections.singletonList(other));
        MIUI.initMIUIPush(app);
        // Outside the main process initMIUIPush sends nothing.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        shadowOf(am).setProcesses(Collections.singletonList(main));
        MIUI.initMIUIPush(app);
        shadowOf(Looper.getMainLooper()).idle();
        String regId = PreferenceUtils.getInstance(app).getString("xiaomi_regid");
        // The id stored in preferences must match the one the client holds.
        assertEquals(regId, ReflectionHelpers.getStaticField(MiPushClient.class, "sRegId"));

        shadowOf(am).setProcesses(Collections.singletonList(other));
        MIUI.logoutMIUIPush(app);
        // Logout from a non-main process leaves the client's id in place; only a logout from main
        // clears it.
        assertNotNull(ReflectionHelpers.getStaticField(MiPushClient.class, "sRegId"));
        shadowOf(am).setProcesses(Collections.singletonList(main));
        MIUI.logoutMIUIPush(app);
        assertNull(ReflectionHelpers.getStaticField(MiPushClient.class, "sRegId"));
    }
}
