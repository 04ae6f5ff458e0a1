/*
 * Registers and unregisters MiPush with this class's own APP_ID and APP_KEY, acting only when
 * called from the app's main process.
 */
package com.eltario.push.xiaomi;

import android.app.ActivityManager;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MIUI {

    /** 分配给SRM-------*/
    public static final String APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String APP_KEY = "YOUR_XIAOMI_APP_KEY";

    public static void initMIUIPush(Context context){
        if (shouldInit(context)) {
            MiPushClient.registerPush(context, APP_ID, APP_KEY);
        }
    }

    /**
     * Gated like registration, so a call from a secondary process does nothing.
     */
    public static void logoutMIUIPush(Context context){
        if (shouldInit(context)) {
            MiPushClient.unregisterPush(context);
        }
    }

    /**
     * True only for an entry whose pid is this process's and whose name equals the package name;
     * an empty list gives false.
     */
    private static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
