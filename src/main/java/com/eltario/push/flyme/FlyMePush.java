package com.eltario.push.flyme;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.eltario.push.util.LYPush;
import com.eltario.push.util.LYPushConfig;
import com.meizu.cloud.pushsdk.PushManager;
import com.scrmapp.util.PreferenceUtils;

/**
 * Meizu Flyme push: registers with the Meizu app id and key, stores the push id under
 * "flyme_regid" and reports it with brand code "6".
 */
public class FlyMePush {

    public static void initFlyme(Context context, LYPushConfig lyPushConfig) {
        PushManager.register(context, lyPushConfig.mzAppId, lyPushConfig.mzAppKey);
        String pushId = PushManager.getPushId(context);
        if (!TextUtils.isEmpty(pushId)) {
            Log.e("FLYMEPUSH", "pushId:" + pushId);
            PreferenceUtils.getInstance(context).putString("flyme_regid", pushId);
            LYPush.sendRegID2Server(context, pushId, "6");
        }
    }

    public static void unRegisterFlymePush(Context context, LYPushConfig lyPushConfig) {
        PushManager.unRegister(context, lyPushConfig.mzAppId, lyPushConfig.mzAppKey);
    }
}
