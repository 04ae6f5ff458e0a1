package com.eltario.push.util;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Tells the phone's ROM from Build and system properties.
 */
public class RomUtil {

    /** Flyme names itself in the build display id, e.g. "Flyme 8.1.0.0A". */
    public static boolean isFlyme() {
        return getProp("ro.build.display.id").toLowerCase().contains("flyme");
    }

    /** ColorOS runs on phones made by OPPO. */
    public static boolean isOppo() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** EMUI sets its version property. */
    public static boolean isEmui() {
        return getProp("ro.build.version.emui").length() > 0;
    }

    /**
     * Reads a system property through android.os.SystemProperties; "" when it is unset or cannot
     * be read.
     */
    private static String getProp(String name) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, name);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}
