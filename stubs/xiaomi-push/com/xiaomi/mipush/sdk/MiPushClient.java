/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (the SDK is served by no registry; the push
 * service is not rebuilt). registerPush answers the app's PushMessageReceiver with a "register"
 * command result whose id is computed from the app id and the device; the id is kept until
 * unregisterPush clears it.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    private static String sRegId;

    public static void registerPush(Context context, String appId, String appKey) {
        if (sRegId == null) {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    + Build.FINGERPRINT;
            sRegId = UUID.nameUUIDFromBytes((appId + "/" + device).getBytes()).toString().replace("-", "");
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, new MiPushCommandMessage(COMMAND_REGISTER, 0L, null,
                Collections.singletonList(sRegId)));
        context.sendBroadcast(intent);
    }

    public static void unregisterPush(Context context) {
        sRegId = null;
    }
}
