/*
 * Stand-in for the Meizu Flyme push SDK's PushManager (served by no registry; the push service is
 * not rebuilt). register gives the app a push id computed from the app id and the device, which
 * getPushId returns until unRegister clears it.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {

    private static String sPushId;

    public static void register(Context context, String appId, String appKey) {
        if (sPushId == null) {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    + Build.FINGERPRINT;
            sPushId = "MZ" + UUID.nameUUIDFromBytes((appId + "/" + device).getBytes()).toString().replace("-", "");
        }
    }

    public static String getPushId(Context context) {
        return sPushId;
    }

    public static void unRegister(Context context, String appId, String appKey) {
        sPushId = null;
    }
}
