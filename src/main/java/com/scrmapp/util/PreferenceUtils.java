package com.scrmapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own key-value store (push registration ids, download sizes), kept in one shared
 * preferences file of the application.
 */
public class PreferenceUtils {

    private static final String SP_NAME = "scrmapp_prefs";

    private final SharedPreferences sp;

    protected PreferenceUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance(Context context) {
        return new PreferenceUtils(context);
    }

    /** "" when the key was never stored. */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /** 0 when the key was never stored. */
    public long getLong(String key) {
        return sp.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }
}
