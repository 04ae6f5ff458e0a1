package com.eltario.push.oppo;

import android.content.Context;

import com.eltario.push.util.LYPushConfig;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * OPPO HeyTap push: registers with the OPPO app key and secret; the result comes back through the
 * callback the caller gives.
 */
public class OppPushManager {

    public static void initOppoPush(Context context, LYPushConfig lyPushConfig, ICallBackResultService callback) {
        HeytapPushManager.register(context, lyPushConfig.oppoAppKey, lyPushConfig.oppoAppSecret, callback);
    }

    public static void unRegisterOppoPush(Context context) {
        HeytapPushManager.unRegister();
    }
}
