/*
 * Checks MobileUtil in one Robolectric test on one activity. The device id is compared across
 * calls as the shadowed phone values change. isMobile is tried on a few numbers, and sendSMS is
 * checked through the shadow SmsManager's last sent message. Last, the activity forms of SMS, dial
 * and call are read back in call order from the activity's queue of started intents.
 */
package com.lorrirex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MobileUtilTest {

    @Test
    public void identifiesChecksTextsAndCalls() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // getDeviceId reads the IMEI and SIM serial, which a phone gives only with READ_PHONE_STATE
        assertTrue(Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        // The shadow lets the test set the IMEI and SIM serial that getDeviceId reads, with no
        // phone present.
        ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
        phone.setDeviceId("860000000000001");
        phone.setSimSerialNumber("8986");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String id = MobileUtil.getDeviceId(activity);
        // Two calls on unchanged phone data must return equal ids, so the id is not drawn afresh
        // on each call.
        assertEquals(id, MobileUtil.getDeviceId(activity));
        phone.setDeviceId("860000000000002");
        // Changing only the IMEI changes the id, so the IMEI goes into it.
        assertNotEquals(id, MobileUtil.getDeviceId(activity));
        phone.setDeviceId(null);
        phone.setSimSerialNumber(null);
        // With IMEI and SIM serial both null an id still comes back, 36 characters long, as long
        // as a UUID in its usual text form.
        assertEquals(36, MobileUtil.getDeviceId(activity).length());

        assertTrue(MobileUtil.isMobile("13812345678"));
        assertTrue(MobileUtil.isMobile("(+86)15912345678"));
        // Eleven digits are not enough on their own: a number starting 12 is refused, and so is a
        // ten-digit one.
        assertFalse(MobileUtil.isMobile("12812345678"));
        assertFalse(MobileUtil.isMobile("1381234567"));

        // The shadow records the last text sent through the default SmsManager, so its destination
        // and body can be read back.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertTrue(MobileUtil.sendSMS("10086", "hello"));
        assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hello", sms.getLastSentTextMessageParams().getText());
        // An empty body or an empty number makes sendSMS return false.
        assertFalse(MobileUtil.sendSMS("10086", ""));
        assertFalse(MobileUtil.sendSMS("", "hello"));

        // This form sends nothing itself: it starts an ACTION_VIEW intent on an smsto: URI, with
        // the text in the sms_body extra.
        MobileUtil.sendSMS(activity, "10086", "hi");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("smsto:10086", intent.getDataString());
        assertEquals("hi", intent.getStringExtra("sms_body"));
        // Each call queues one started activity, so every getNextStartedActivity below reads the
        // intent of the call just before it.
        MobileUtil.dial(activity);
        assertEquals("android.intent.action.CALL_BUTTON", shadowOf(activity).getNextStartedActivity().getAction());
        MobileUtil.dial(activity, "10086");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
        MobileUtil.call(activity, "10086");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
    }
}
