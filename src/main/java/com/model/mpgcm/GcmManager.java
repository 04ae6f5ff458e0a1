/*
 * Exposes push control to React Native JavaScript under the module name GcmManager. start parses a
 * JSON string of server and login settings, initialises the vendor push SDK, registers a receiver
 * for notification clicks and starts GCMService with those settings as extras; stop stops the
 * service and unregisters the receiver. The receiver forwards click data as a "Notification"
 * event, or otherwise a brand and registration id joined by "|||" as an "AddOrUpdateRegID" event.
 * initNativePush reports the stored push registration id for the device's ROM, and wakeupApp
 * brings the app to the foreground.
 */
package com.model.mpgcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.eltario.push.util.LYPush;
import com.eltario.push.util.RomUtil;
import com.scrmapp.MainActivity;
import com.scrmapp.util.BundleJSONConverter;
import com.scrmapp.util.CommonUtil;
import com.scrmapp.util.PreferenceUtils;
import com.lorrirex.common.app.Consts;
import com.lorrirex.common.json.JsonUtil;
import com.lorrirex.common.okhttp.HttpConst;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GcmManager extends ReactContextBaseJavaModule {

    public static final String KEY_STOP = "stop";
    public static final String KEY_EXTRA_DATA = "EXTRA_DATA";
    public static final String KEY_EXTRA_BRAND = "KEY_EXTRA_BRAND";
    public static final String KEY_EXTRA_REGID = "KEY_EXTRA_REGID";

    public static final String ACTION_CLICK_NOTIFICATION = "CLICK_NOTIFICATION";
    // signature-level, declared in the manifest: only this app's broadcasts carry it
    public static final String PERMISSION_CLICK_NOTIFICATION = "com.scrmapp.permission.CLICK_NOTIFICATION";
    public static final String ACTION_RECEIVE_MSG = "RECEIVE_MSG";
    public static final String ACTION_LOGIN = "login";
    private ReactContext mReactContext;

    private LocalBroadcastReceiver mLocalBroadcastReceiver;
    /**
     * Tracks registration so register and unregister each run at most once in a row; unregistering
     * a receiver that is not registered throws.
     */
    private boolean mReceiverTag = false;   //广播接受者标识

    public GcmManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        mLocalBroadcastReceiver = new LocalBroadcastReceiver();
    }

    private void registerReceiver() {
        if (!mReceiverTag) {
            if (mLocalBroadcastReceiver != null) {
                IntentFilter intentFilter = new IntentFilter();
                // Only notification-click broadcasts reach this receiver.
                intentFilter.addAction(ACTION_CLICK_NOTIFICATION);
                // RECEIVER_NOT_EXPORTED exists from API 33 and restricts the receiver to
                // broadcasts from this app; older versions ask senders for the signature permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mReactContext.registerReceiver(mLocalBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mReactContext.registerReceiver(mLocalBroadcastReceiver, intentFilter, PERMISSION_CLICK_NOTIFICATION, null);
                }
                mReceiverTag = true;
            }
        }
    }

    private void unregisterReceiver() {
        if (mReceiverTag && mLocalBroadcastReceiver != null) {
            mReceiverTag = false;
            mReactContext.unregisterReceiver(mLocalBroadcastReceiver);
        }
    }

    @ReactMethod
    public void saveLoginInfo(String loginInfo) {
        if (TextUtils.isEmpty(loginInfo)) {
            return;
        }
        Map<String, String> param;
        try {
            param = JsonUtil.getJsonObjectMapper().readValue(loginInfo, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        saveLoginSuccessInfo(getReactApplicationContext(), param.get("userId"), param.get("userName"),
                param.get("password"), param.get("token"), param.get("ip"), param.get("port"),
                param.get("protocol"));
    }

    @ReactMethod
    //protocol://ip:port/ mp/mobimsg/pull.do
    public void start(String serverInfo) {
        // Empty input does nothing: the SDK is not initialised and no receiver is registered.
        if (TextUtils.isEmpty(serverInfo)) {
            return;
        }

        registerReceiver();
        LYPush.initPushSdk(mReactContext);

        ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
        Map<String, String> param = null;
        try {
            // The JSON must be a flat object; invalid JSON returns after the push SDK is
            // initialised and the receiver registered, but before the service starts.
            param = mapper.readValue(serverInfo, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Missing keys come back null and are passed on; GCMService ignores null or empty
        // credentials and keeps earlier ones, but takes ip, port and protocol as given.
        String protocol = param.get("protocol");
        String ip = param.get("ip");
        String port = param.get("port");

        String devicesToken = param.get("deviceToken");
        String userId = param.get("userId");
        String dynamicKey = param.get("dynamicKey");

        String userName = param.get("userName");
        String password = param.get("password");
        String token = param.get("token");

        start(protocol, ip, port, userName, password, userId, dynamicKey, token, devicesToken);

    }


    //protocol://ip:port/ mp/mobimsg/pull.do
    public void start(String protocol,String ip, String port,String userName
            , String password, String userId, String dynamicKey,String token, String deviceToken) {
        Context context = getReactApplicationContext();

        // The same ip and port are set again inside GCMService when it handles the start intent.
        HttpConst.setIp(ip);
        HttpConst.setPort(port);
        Intent intent = new Intent(context, GCMService.class);
        intent.setAction(GCMService.ACTION_START);
        intent.putExtra(GCMService.KEY_USER_ID, userId);
        intent.putExtra(GCMService.KEY_USER_NAME, userName);
        intent.putExtra(GCMService.KEY_PASSWORD, password);
        intent.putExtra(GCMService.KEY_TOKEN, token);
        intent.putExtra(GCMService.KEY_IP, ip);
        intent.putExtra(GCMService.KEY_PROTOCOL, protocol);
        intent.putExtra(GCMService.KEY_PORT, port);
        intent.putExtra(GCMService.KEY_DEVICES_TOKEN, deviceToken);

        // Repeated starts reach onStartCommand of the running service, which refreshes settings
        // without rescheduling the alarm.
        context.startService(intent);
    }


    @ReactMethod
    public void stop() {
        // stopService leads to GCMService.onDestroy, which cancels the polling alarm.
        Intent intent = new Intent(getReactApplicationContext(), GCMService.class);
        intent.putExtra(KEY_STOP, true);
        getReactApplicationContext().stopService(intent);
        unregisterReceiver();
    }

    @ReactMethod
    public void initNativePush(Promise promise) {
        String regID = "";
        String brand;
        // The first matching ROM check wins; any ROM that is not Flyme, OPPO or EMUI falls back to
        // the Xiaomi key with brand "3".
        if (RomUtil.isFlyme()) {
            regID = PreferenceUtils.getInstance(mReactContext).getString("flyme_regid");
            brand = "6";
        } else if (RomUtil.isOppo()) {
            regID = PreferenceUtils.getInstance(mReactContext).getString("oppo_regid");
            brand = "5";
        } else if (RomUtil.isEmui()) {
            regID = PreferenceUtils.getInstance(mReactContext).getString("hms_regid");
            brand = "4";
        } else {
            regID = PreferenceUtils.getInstance(mReactContext).getString("xiaomi_regid");
            brand = "3";
        }

        try {
            JSONObject regInfo = new JSONObject();
            regInfo.put("regID", regID);
            regInfo.put("brand", brand);

            // The JSON object is converted through a Bundle into a React map, so JavaScript
            // receives an object with regID and brand.
            promise.resolve(Arguments.fromBundle(BundleJSONConverter.convertToBundle(regInfo)));
        } catch (Exception e) {
            // JSON or conversion errors reject the promise instead of throwing across the bridge.
            promise.reject("注册推送失败", e);
        }
    }

    private void openApp() {
        Intent intent = new Intent(mReactContext, MainActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed to start an activity from a non-activity context; together with the
        // launcher action and category this mirrors a tap on the app icon.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        mReactContext.startActivity(intent);
    }

    @ReactMethod
    public void wakeupApp() {
        /****
         * 当前activity在前台不做任何操作，当不在前台则将当前app切至前台
         */
        if (!CommonUtil.isForeground(mReactContext, CommonUtil.SPECIAL_ACTIVITY)) {
            openApp();
        }
    }

    private void saveLoginSuccessInfo(Context context, String userId, String userName, String password,
            String token, String ip, String port, String protocol) {
        // BaseApplication.onCreate reads the router address back on the next start.
        context.getSharedPreferences(Consts.SP_LOGIN, Context.MODE_PRIVATE).edit()
                .putString("RouterIp", ip)
                .putString("RouterPort", port)
                .apply();
    }

    public class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Click broadcasts from GCMService carry the message in KEY_EXTRA_DATA; brand and
            // regID extras are read for broadcasts without data.
            String data = intent.getStringExtra(KEY_EXTRA_DATA);
            String brand = intent.getStringExtra(KEY_EXTRA_BRAND);
            String regID = intent.getStringExtra(KEY_EXTRA_REGID);
            // Non-empty data wins: it is emitted as the "Notification" event and brand and regID
            // are ignored.
            if (data != null && !"".equals(data)) {
                mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("Notification", data);
            } else {
                String temBrand = "";
                String temRegID = "";
                if (brand != null && !"".equals(brand))
                    temBrand = brand;
                if (regID != null && !"".equals(regID))
                    temRegID = regID;

                // Null or empty parts become empty strings, so brand "4" with no regID emits
                // "4|||" and an intent with neither emits "|||".
                String result = temBrand + "|||" + temRegID;

                mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("AddOrUpdateRegID", result);
            }
        }
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.GcmManager, so the name must match what
        // the JavaScript side uses.
        return "GcmManager";
    }
}
