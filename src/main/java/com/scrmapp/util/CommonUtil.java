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
     * True when the top activity of the front task is this app's and is the class named, or
     * extends it.
     */
    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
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
