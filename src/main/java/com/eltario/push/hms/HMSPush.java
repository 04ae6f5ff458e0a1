package com.eltario.push.hms;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.eltario.push.util.LYPush;
import com.eltario.push.util.LYPushConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.scrmapp.util.PreferenceUtils;

/**
 * Huawei HMS push: gets a token for the Huawei app id, stores it under "hms_regid" and reports it
 * with brand code "4".
 */
public class HMSPush {

    private static final String TOKEN_SCOPE = "HCM";

    public static void getHmsToken(Context context, LYPushConfig lyPushConfig) {
        String token = HmsInstanceId.getInstance(context).getToken(lyPushConfig.hwAppId, TOKEN_SCOPE);
        if (!TextUtils.isEmpty(token)) {
            Log.e("HMSPUSH", "token:" + token);
            PreferenceUtils.getInstance(context).putString("hms_regid", token);
            LYPush.sendRegID2Server(context, token, "4");
        }
    }

    public static void deleteHmsToken(Context context, LYPushConfig lyPushConfig) {
        HmsInstanceId.getInstance(context).deleteToken(lyPushConfig.hwAppId, TOKEN_SCOPE);
    }
}
