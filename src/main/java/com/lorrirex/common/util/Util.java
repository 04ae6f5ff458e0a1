/*
 * General helpers: string null checks, app version lookup through the package manager, screen
 * scaling against a base resolution, main-thread detection and form encoding of parameters.
 */
package com.lorrirex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.lorrirex.common.app.Consts;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 通用工具
 */
public class Util {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null-safe: two nulls are equal, a null and a non-null are not.
     */
    public static boolean equalsIgnoreCase(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no extra package details. A NameNotFoundException for the app's own
            // package yields null, which the version getters turn into defaults.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 版本名称, 没有时为空串 */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** 版本号, 没有时为0 */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** 版本名称和版本号, 如 "1.0.3", 不为null */
    public static String getApplicationVersion(Context context) {
        // Joins name and code with a dot: name "1.0" and code 3 give "1.0.3", and a missing
        // package gives ".0".
        return getAppVersionName(context) + "." + getAppVersionCode(context);
    }

    /** 屏幕相对基准屏幕(Consts.DEVICE_BASE_WIDTH x DEVICE_BASE_HEIGHT)的比例, 取宽高比例中较小者 */
    public static float getDynamicScale(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Taking the smaller ratio keeps scaled content within both dimensions; a width ratio of
        // 1.5 and a height ratio of 1.2 give 1.2.
        return Math.min((float) dm.widthPixels / Consts.DEVICE_BASE_WIDTH,
                (float) dm.heightPixels / Consts.DEVICE_BASE_HEIGHT);
    }

    public static boolean isUiThread() {
        // True only on the main thread; a worker thread without a Looper gets null, which never
        // equals the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** 生成表单内容 "k=v&k2=v2", 键和值按UTF-8编码 */
    public static String urlEncode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The & goes before every pair except the first, and pairs follow the map's
                // iteration order; a null key or value makes URLEncoder throw
                // NullPointerException.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
