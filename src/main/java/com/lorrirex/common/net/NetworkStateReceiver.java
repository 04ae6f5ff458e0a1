/*
 * Reacts to connectivity-change broadcasts by reading the active network from the connectivity
 * service and showing a short toast that names it: no connection, Wi-Fi, or mobile graded 2G, 3G
 * or 4G by subtype. Other network types and unlisted mobile subtypes only write an error log line,
 * and broadcasts with any other action are ignored.
 */
package com.lorrirex.common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

/** 网络状态 */
public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Switching on a String throws NullPointerException if the intent carries no action.
        switch (intent.getAction()) {
        // 当网络变化时
        case ConnectivityManager.CONNECTIVITY_ACTION:
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null result means there is no active network, which showNetworkState turns into
            // the no-connection toast.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            showNetworkState(context, networkInfo);
            break;
        }
    }

    /**
     * 显示网络连接状态
     * @param context 上下文
     * @param networkInfo 网络状态
     */
    private void showNetworkState(Context context, NetworkInfo networkInfo) {
        // 无网络连接
        if (networkInfo == null) {
            Toast.makeText(context, "无网络连接", Toast.LENGTH_SHORT).show();
        }
        else {
            switch (networkInfo.getType()) {
            // wifi
            case ConnectivityManager.TYPE_WIFI:
                @SuppressWarnings("unused")
                String typeName = networkInfo.getTypeName();
                Toast.makeText(context, "wifi网络连接", Toast.LENGTH_SHORT).show();
                break;
            // 移动网络
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile subtypes are grouped by fall-through cases, so each listed subtype shares
                // its group's toast; for example, EDGE falls through to the 2G toast.
                switch (networkInfo.getSubtype()) {
                // 2G
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    // 2G
                    Toast.makeText(context, "2G网络连接", Toast.LENGTH_SHORT).show();
                    break;
                // 3G
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    // 3G
                    Toast.makeText(context, "3G网络连接", Toast.LENGTH_SHORT).show();
                    break;
                // 4G
                case TelephonyManager.NETWORK_TYPE_LTE:
                    // 4G
                    Toast.makeText(context, "4G网络连接", Toast.LENGTH_SHORT).show();
                    break;
                // Any mobile subtype outside the three groups, including an unknown one, shows no
                // toast and only logs an error.
                default:
                    Log.e(TAG, "unknown network type");
                }
                // Without this break, control would fall into the outer default and also log an
                // unknown network state after a mobile toast.
                break;
            // Any type other than TYPE_WIFI or TYPE_MOBILE gets no toast, only the error log line.
            default:
                Log.e(TAG, "unknown network state");
            }
        }
    }
}
