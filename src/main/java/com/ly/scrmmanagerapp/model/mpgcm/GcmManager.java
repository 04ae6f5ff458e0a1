/*
 * Exposes push control to React Native JavaScript as the GcmManager module. start parses a JSON
 * settings string, registers a receiver for notification-click broadcasts and sends GCMService a
 * start intent with those settings. stop stops the service, whose onDestroy cancels polling, and
 * unregisters the receiver. A tapped notification's broadcast reaches LocalBroadcastReceiver,
 * which emits the message text to JavaScript as a "Notification" event. saveLoginInfo stores the
 * server address in shared preferences, and wakeupApp opens the launch activity when it is not in
 * front.
 */
package com.ly.scrmmanagerapp.model.mpgcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ly.scrmmanagerapp.ManagerLoadJsActivity;
import com.lorrirex.common.app.Consts;
import com.lorrirex.common.json.JsonUtil;
import com.lorrirex.common.okhttp.HttpConst;
import com.scrmapp.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息推送接口类
 */
public class GcmManager extends ReactContextBaseJavaModule {


    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_RECEIVE_MSG = "RECEIVE_MSG";
    public static final String ACTION_CLICK_NOTIFICATION = "CLICK_NOTIFICATION";
    // signature-level, declared in the manifest: only this app's broadcasts carry it
    public static final String PERMISSION_CLICK_NOTIFICATION = "com.scrmapp.permission.CLICK_NOTIFICATION";
    public static final String KEY_EXTRA_DATA = "EXTRA_DATA";
    public static final String KEY_STOP = "stop";
    private LocalBroadcastReceiver mLocalBroadcastReceiver;
    /**
     * Tracks registration so repeated start or stop calls register or unregister at most once.
     * Unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean mReceiverTag = false;
    private ReactContext mReactContext;

    public GcmManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        mLocalBroadcastReceiver = new LocalBroadcastReceiver();
    }

    @Override
    public String getName() {
        return "GcmManager";
    }

    /**
     * An inner class: it uses the enclosing module's mReactContext to reach the JavaScript event
     * emitter.
     */
    public class LocalBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String stringExtra = intent.getStringExtra(KEY_EXTRA_DATA);
            // Push registration ids share the action without data; only clicks go on to JS.
            if (stringExtra == null) {
                return;
            }
            Log.e("LocalBroadcastReceiver", stringExtra);
            // JavaScript receives this through DeviceEventEmitter under the name "Notification";
            // the payload is the text of the tapped message.
            mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("Notification", stringExtra);
        }
    }

    private void registerReceiver() {
        if (!mReceiverTag && mLocalBroadcastReceiver != null) {
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction(ACTION_CLICK_NOTIFICATION);
            // RECEIVER_NOT_EXPORTED (API 33), or the signature permission before it, keeps other apps' broadcasts out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mReactContext.registerReceiver(mLocalBroadcastReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mReactContext.registerReceiver(mLocalBroadcastReceiver, localIntentFilter, PERMISSION_CLICK_NOTIFICATION, null);
            }
            mReceiverTag = true;
        }
    }

    private void unregisterReceiver() {
        if (mReceiverTag && mLocalBroadcastReceiver != null) {
            mReceiverTag = false;
            mReactContext.unregisterReceiver(mLocalBroadcastReceiver);
        }
    }

    /**
     * 启动服务
     *
     * @param params
     */
    @ReactMethod
    public void start(String params ) {
        // An empty string or JSON that cannot be parsed makes the call return without starting the
        // service.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        registerReceiver();
        Map<?, ?> paramsMap;
        try {
            paramsMap = JsonUtil.getJsonObjectMapper().readValue(params, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Each value must be a JSON string or absent. A number or other type throws an uncaught
        // ClassCastException at these casts.
        String protocol = (String) paramsMap.get("protocol");
        String ip = (String) paramsMap.get("ip");
        String port = (String) paramsMap.get("port");
        String deviceToken = (String) paramsMap.get("deviceToken");
        String userId = (String) paramsMap.get("userId");
        String dynamicKey = (String) paramsMap.get("dynamicKey");
        start(protocol, ip, port, (String) paramsMap.get("userName"), (String) paramsMap.get("password"), userId, dynamicKey, (String) paramsMap.get("token"), deviceToken
        );
    }

    /**
     * 启动服务
     *
     * @param ip       服务器地址
     * @param port     端口
     * @param userId   用户id
     * @param userName 用户名
     * @param password 密码
     * @param token    令牌
     */
    public void start(String protocol, String ip, String port, String userName, String password, String userId, String dynamicKey, String token, String deviceToken) {
        Context c = getReactApplicationContext();
        // Set here as well as in the service, so code in this process has the address before the
        // service starts.
        HttpConst.setIp(ip);
        HttpConst.setPort(port);

        Intent service = new Intent(c, GCMService.class);
        service.setAction(GCMService.ACTION_START);
        service.putExtra(GCMService.KEY_USER_ID, userId);
        service.putExtra(GCMService.KEY_USER_NAME, userName);
        service.putExtra(GCMService.KEY_PASSWORD, password);
        service.putExtra(GCMService.KEY_TOKEN, token);
        service.putExtra(GCMService.KEY_IP, ip);
        service.putExtra(GCMService.KEY_PROTOCOL, protocol);
        service.putExtra(GCMService.KEY_PORT, port);
        service.putExtra(GCMService.KEY_DEVICES_TOKEN, deviceToken);
        // If the service is already running, that instance's onStartCommand receives these extras
        // as a new start.
        c.startService(service);
    }

    /**
     * 停止服务
     */
    @ReactMethod
    public void stop() {
        Log.d("gcm", "停止消息拉取服务");
        Intent service = new Intent(getReactApplicationContext(), GCMService.class);
        service.putExtra(KEY_STOP, true);
        // Stopping ends the service instance, and its onDestroy cancels the polling alarm.
        getReactApplicationContext().stopService(service);
        unregisterReceiver();
    }

    @ReactMethod
    public void saveLoginInfo(String loginInfo){
        if (TextUtils.isEmpty(loginInfo)) {
            return;
        }
        Map<?, ?> paramsMap;
        try {
            paramsMap = JsonUtil.getJsonObjectMapper().readValue(loginInfo, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The same casting rule as in start applies here.
        saveLoginSuccessInfo(getReactApplicationContext(), (String) paramsMap.get("userId"), (String) paramsMap.get("userName"),
                (String) paramsMap.get("password"), (String) paramsMap.get("ip"), (String) paramsMap.get("port"),
                (String) paramsMap.get("deviceToken"), (String) paramsMap.get("token"));
    }

    @ReactMethod
    public void wakeupApp() {
        // Starts only when the special activity is not in the foreground. NEW_TASK is needed to
        // start an activity from a non-activity context.
        if (!CommonUtil.isForeground(mReactContext, CommonUtil.SPECIAL_ACTIVITY)) {
            Intent intent = new Intent(mReactContext, ManagerLoadJsActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mReactContext.startActivity(intent);
        }
    }

    private void saveLoginSuccessInfo(Context context, String userId, String userName, String password, String ip, String port, String deviceToken, String token) {
        // Only ip and port are written, as RouterIp and RouterPort in the SP_LOGIN file. apply
        // writes to disk asynchronously.
        context.getSharedPreferences(Consts.SP_LOGIN, Context.MODE_PRIVATE).edit()
                .putString("RouterIp", ip)
                .putString("RouterPort", port)
                .apply();
    }
}
