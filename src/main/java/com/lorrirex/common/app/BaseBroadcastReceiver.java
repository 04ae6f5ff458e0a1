/*
 * Broadcast receiver base that, when checkUser fails, blanks the incoming intent's action and logs
 * the original. Subclasses that call super.onReceive first then see an empty action for such
 * deliveries.
 */
package com.lorrirex.common.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrirex.common.log.Logger;
import com.lorrirex.common.util.Util;

/**
 * 基本的BroadcastReceiver，用于处理用户检查
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = BaseBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!checkUser(context, intent)) {
            String action = intent.getAction();
            // 清空当前传入进来的广播
            intent.setAction("");
            Logger.i(TAG,
                    "Check user is false, BroadcastReceiver's action: " + action);
        }
    }

    protected boolean checkUser(Context context, Intent intent) {
        // 如果当前用户账号并非空，则进行处理即可
        return !Util
                .isNullOrEmpty(((BaseApplication) (context.getApplicationContext()))
                        .getUserId_2());
    }
}
