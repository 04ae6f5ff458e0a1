/*
 * Stand-in for the OPPO HeyTap push SDK's HeytapPushManager (served by no registry; the push
 * service is not rebuilt). register answers the callback with a register id computed from the app
 * key and the device; the id is kept until unRegister clears it and answers onUnRegister.
 */
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {

    private static ICallBackResultService sCallback;
    private static String sRegisterId;

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        sCallback = callback;
        if (sRegisterId == null) {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    + Build.FINGERPRINT;
            sRegisterId = "OPPO_" + UUID.nameUUIDFromBytes((appKey + "/" + device).getBytes()).toString().replace("-", "");
        }
        callback.onRegister(0, sRegisterId);
    }

    public static void unRegister() {
        sRegisterId = null;
        if (sCallback != null) {
            sCallback.onUnRegister(0);
        }
    }
}
