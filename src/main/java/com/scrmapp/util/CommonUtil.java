package com.scrmapp.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.facebook.react.ReactActivity;

import java.util.List;

/**
 * Screen checks for the GcmManager modules of the app and of the manager sub-app.
 */
public class CommonUtil {

    /** Any React screen: MainActivity, or a sub-app's screen such as ManagerLoadJsActivity. */
    public static final String SPECIAL_ACTIVITY = ReactActivity.class.getName();

    /**
     * True when this app's process is in front and the top activity of its task is the class
     * named, or extends it (from API 21 getRunningTasks lists only the caller's own tasks, in
     * front or not).
     */
    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean front = false;
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == android.os.Process.myPid()
                        && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    front = true;
                }
            }
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!front || tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        if (!context.getPackageName().equals(top.getPackageName())) {
            return false;
        }
        try {
            return Class.forName(className).isAssignableFrom(Class.forName(top.getClassName()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
