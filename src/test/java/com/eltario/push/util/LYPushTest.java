/*
 * Robolectric tests for LYPush cover several behaviours for a faked ROM: which push service
 * registers, what id it stores in PreferenceUtils and reports by broadcast, which stored id
 * unregistering clears, and how a notification click starts MainActivity and delays its
 * CLICK_NOTIFICATION broadcast. The helpers fake the ROM through system properties and the
 * manufacturer, fake the running process list, and collect the broadcasts sent. The tests idle the
 * main looper so that posted work runs before the assertions.
 */
package com.eltario.push.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.scrmapp.MainActivity;
import com.scrmapp.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LYPushTest {

    /**
     * The Robolectric application holds the broadcasts and preferences, which carry over between
     * the steps of a test, so steps clear broadcasts before each check.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Puts the phone on one ROM: "flyme", "oppo", "emui" or anything else for a plain one (Xiaomi push). */
    private static void rom(String rom) {
        // All three markers are set on every call, so only the chosen ROM's marker is present and
        // nothing left from an earlier ROM leaks in; "miui" sets none of them.
        ShadowSystemProperties.override("ro.build.display.id", rom.equals("flyme") ? "Flyme 8.1.0.0A" : "QP1A");
        ShadowBuild.setManufacturer(rom.equals("oppo") ? "OPPO" : "Xiaomi");
        ShadowSystemProperties.override("ro.build.version.emui", rom.equals("emui") ? "EmotionUI_10.0" : "");
    }

    private void process(String name) {
        // Makes the current pid appear as the one process with the given name; the name decides
        // whether the main-process check passes.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name,
                android.os.Process.myPid(), null);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /** The CLICK_NOTIFICATION broadcasts sent so far. */
    private List<Intent> clicks() {
        List<Intent> clicks = new ArrayList<>();
        // Only broadcasts sent since the last clearBroadcastIntents are seen.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("CLICK_NOTIFICATION".equals(intent.getAction())) {
                clicks.add(intent);
            }
        }
        return clicks;
    }

    @Test
    public void eachRomRegistersItsVendorAndReportsTheIdWithItsBrand() {
        // Each row holds the ROM, the preference key for its id, and the brand code the report
        // broadcast must carry.
        String[][] roms = {{"flyme", "flyme_regid", "6"}, {"oppo", "oppo_regid", "5"}, {"emui", "hms_regid", "4"},
                {"miui", "xiaomi_regid", "3"}};
        // The main-process name, so every ROM, the plain one included, registers.
        process(app.getPackageName());
        for (String[] rom : roms) {
            rom(rom[0]);
            // Cleared per row so that exactly one report broadcast belongs to this ROM.
            shadowOf(app).clearBroadcastIntents();
            LYPush.initPushSdk(app);
            // Registration results arrive through posted work; idling the main looper delivers
            // them before the checks.
            shadowOf(Looper.getMainLooper()).idle();

            String id = PreferenceUtils.getInstance(app).getString(rom[1]);
            assertFalse(rom[0], id.isEmpty());
            assertEquals(rom[0], 1, clicks().size());
            assertEquals(rom[2], clicks().get(0).getStringExtra("KEY_EXTRA_BRAND"));
            // The id in the broadcast must equal the one stored for this ROM.
            assertEquals(id, clicks().get(0).getStringExtra("KEY_EXTRA_REGID"));
        }

        // Xiaomi push registers from the main process only.
        LYPush.unRegisterPushSdk(app);
        // The plain ROM from the last row is still set, and unregistering first emptied
        // xiaomi_regid, so the empty value below shows that nothing was stored again.
        process(app.getPackageName() + ":pushservice");
        shadowOf(app).clearBroadcastIntents();
        LYPush.initPushSdk(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals("", PreferenceUtils.getInstance(app).getString("xiaomi_regid"));
    }

    @Test
    public void unregisterClearsOnlyTheRomsVendorId() {
        PreferenceUtils prefs = PreferenceUtils.getInstance(app);
        String[][] roms = {{"flyme", "flyme_regid"}, {"oppo", "oppo_regid"}, {"emui", "hms_regid"},
                {"miui", "xiaomi_regid"}};
        // For each ROM all four ids are reset, and then only that ROM's own key must come back
        // empty.
        for (String[] rom : roms) {
            for (String[] other : roms) {
                prefs.putString(other[1], "id-" + other[0]);
            }
            rom(rom[0]);
            LYPush.unRegisterPushSdk(app);
            for (String[] other : roms) {
                // other == rom compares row references, which is true only for the current ROM's
                // own row.
                assertEquals(rom[0], other == rom ? "" : "id-" + other[0], prefs.getString(other[1]));
            }
        }
    }

    @Test
    public void clickWithTheAppNotRunningStartsMainActivityAndBroadcastsThreeSecondsLater() {
        // A fresh activity with no MainActivity task, the state the test name calls the app not
        // running.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        LYPush.messageClickEvent(activity, true, "title", "{\"id\":7}");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The activity that handled the click finishes itself.
        assertTrue(activity.isFinishing());
        // At 2900 ms the broadcast is still pending; 100 ms more reaches the 3 s delay, and it is
        // sent carrying the payload in EXTRA_DATA.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(clicks().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, clicks().size());
        assertEquals("{\"id\":7}", clicks().get(0).getStringExtra("EXTRA_DATA"));

        // the overload that the Xiaomi receiver calls does the same
        LYPush.messageClickEvent(app, "title", "{\"id\":8}");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Broadcasts were not cleared in between, so this click's broadcast is the second in the
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("{\"id\":8}", clicks().get(1).getStringExtra("EXTRA_DATA"));
    }
}
