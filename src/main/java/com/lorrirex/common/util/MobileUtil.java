/*
 * Phone helpers: a device identifier built from telephony and settings values, SMS sent either
 * directly through SmsManager or through the messaging app, dialer and call intents, and a Chinese
 * mobile-number check. The methods share no state, and each intent helper starts its activity from
 * the given context.
 */
package com.lorrirex.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.lorrirex.common.log.Logger;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobileUtil {

    /**
     * Accepts an optional "+86", "86" or "(+86)" prefix, then an 11-digit number starting with 1
     * whose second digit is 3, 4, 5, 7 or 8.
     */
    public static final String MOBILE_REGEX = "^((\\+?86)|\\(\\+?86\\))?1[34578]\\d{9}$";

    private static final String TAG = "MobileUtil";

    /**
     * 获取DeviceId
     *
     * @param context
     * @return deviceId
     */
    public static String getDeviceId(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Each value that comes back null is replaced with an empty string, so the hashCode calls
        // below never see null.
        String deviceId = tm.getDeviceId();
        if (deviceId == null) {
            deviceId = "";
        }
        tmDevice = deviceId;

        String serial = tm.getSimSerialNumber();
        if (serial == null) {
            serial = "";
        }
        tmSerial = serial;

        String secureId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (secureId == null) {
            secureId = "";
        }
        androidId = secureId;
        // The most significant 64 bits come from the Android ID hash; the least significant 64
        // combine the device id hash (upper half) with the SIM serial hash, so the same inputs
        // always give the same UUID string.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    /**
     * 发短信
     *
     * @param number 电话号码
     * @param msg    短信内容
     * @return
     */
    public static boolean sendSMS(String number, String msg) {
        // Empty text is refused before SmsManager is reached; an invalid number surfaces as
        // IllegalArgumentException and also yields false.
        if (Util.isNullOrEmpty(msg)) {
            Logger.w(TAG, "'msg' is null or empty.");
            return false;
        }
        boolean sendMsg = false;
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // No sent or delivery intents are passed, so true means only that the message was
            // handed to SmsManager, not that it was sent.
            smsManager.sendTextMessage(number, null, msg, null, null);
            sendMsg = true;
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "", e);
        }

        return sendMsg;
    }

    /**
     * 短信
     *
     * @param context
     * @param phoneNumber
     * @param smsContent
     */
    public static void sendSMS(Context context, String phoneNumber, String smsContent)
    {
        // Opens the messaging app with the number and text filled in; the user still has to send
        // it, and the body is passed both as "sms_body" and under the smsto URI.
        Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);
        intent.putExtra("sms_body", smsContent);
        intent.putExtra("address", phoneNumber);
        context.startActivity(intent);
    }

    /**
     * 默认拨号
     *
     * @param context
     */
    public static void dial(Context context)
    {
        // Opens the dialer without a number.
        Intent intent = new Intent("android.intent.action.CALL_BUTTON");
        context.startActivity(intent);
    }


    /**
     * 拨号
     *
     * @param context
     * @param phoneNum
     */
    public static void dial(Context context, String phoneNum)
    {
        // ACTION_DIAL only fills in the number; the user must press call.
        context.startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + phoneNum)));
    }

    /**
     * 直接拨打电话
     *
     * @param context
     * @param phoneNum
     */
    public static void call(Context context, String phoneNum)
    {
        // ACTION_CALL places the call at once and needs the CALL_PHONE permission.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri
                .parse("tel:" + phoneNum)));
    }

    /**
     * 判断是否为手机号码
     * @param mobile
     * @return
     */
    public static boolean isMobile(String mobile){
        // The pattern is compiled on every call; the whole string must match, not just part of it.
        Pattern p = Pattern.compile(MOBILE_REGEX);
        Matcher m = p.matcher(mobile);
        return m.matches();
    }
}
