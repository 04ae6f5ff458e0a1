/*
 * Stand-in for the Huawei HMS push SDK's HmsInstanceId (served by no registry; the push service is
 * not rebuilt). getToken answers a token computed from the app id, the scope and the device; the
 * token is kept until deleteToken clears it.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class HmsInstanceId {

    private static String sToken;
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) {
        if (sToken == null) {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    + Build.FINGERPRINT;
            sToken = UUID.nameUUIDFromBytes((appId + "/" + scope + "/" + device).getBytes()).toString().replace("-", "");
        }
        return sToken;
    }

    public void deleteToken(String appId, String scope) {
        sToken = null;
    }
}
