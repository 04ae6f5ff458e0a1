/*
 * Polls a push-message endpoint every 30 seconds and turns each pulled text into a system
 * notification. A start intent stores the server address, credentials and device token, then
 * schedules a repeating alarm whose PendingIntent restarts this service with the polling action.
 * Each polling start queues pullMsg on ThreadPool. pullMsg posts the pulled strings to mHandler,
 * which groups them by their bracketed tag and shows one notification per message. When the server
 * reports an expired session, pullMsg logs in again with the stored credentials, which keeps
 * polling scheduled and pulls at once.
 */
package com.ly.scrmmanagerapp.model.mpgcm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.lorrirex.common.auth.MPLoginManager;
import com.lorrirex.common.core.ThreadPool;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.SDKJson;
import com.lorrirex.common.enums.DeviceType;
import com.lorrirex.common.json.JsonUtil;
import com.lorrirex.common.okhttp.HttpConst;
import com.lorrirex.common.okhttp.OkHttp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 消息推送客户端服务
 *
 */

public class GCMService extends Service {

    public static final String ACTION_START = "start";
    /**
     * Static, like PROTOCOL and PORT, so a later instance in the same process sees the address.
     * onStartCommand also reads an empty IP as meaning no start has been seen yet in this process.
     */
    private static String IP = "";//服务器地址
    private static String PROTOCOL = "";
    private static String PORT = "";
    private static final String ACTION_POLLING = "polling";
    /**
     * Value of the msg field in a failed pull reply that makes pullMsg log in again.
     */
    private static final String ERR_CODE_EXPIRE = "l9900000001";
    /**
     * Used as both the first trigger time and the interval of the polling alarm; the alarm is
     * inexact, so the system may batch or delay it.
     */
    private final long PULL_PERIOD_MILLIS = 30 * 1000;

    private String mUserId;
    private String mDeviceType;
    private String mDeviceToken;
    private String mUserName;
    private String mPassWord;
    private final String TAG = GCMService.class.getSimpleName();

    private Handler mHandler;
    /**
     * Extra 属性
     */
    public static final String KEY_PROTOCOL = "protocol";
    public static final String KEY_IP = "ip";
    public static final String KEY_PORT = "port";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_DEVICES_TOKEN = "device_token";

    /**
     * The what value of the Handler message that carries a pull's ArrayList<String> from the
     * worker thread to handleMsg.
     */
    public static final int PULL_MSG = 100;

    /**
     * Non-null once startPull has scheduled the alarm; it stops a second schedule and is what
     * stopPull cancels.
     */
    private PendingIntent mPullPendingIntent;
    // Id of the last notification shown; each message takes the next one.
    private int mNotifyId = (int) System.currentTimeMillis();

    private AlarmManager mAlarmManager;
    private NotificationManager mNotificationManager;

    private final String TITLE = "提醒";
    // 消息类型
    public static final String TAG_CLUE_ALLOT = "[线索分配]"; // 线索分配
    public static final String TAG_UNKNOWN = "未知"; // 未知消息类型


    public GCMService() {
        // Handler(Callback) binds to the looper of the constructing thread, the main thread for a
        // service, so notifications are built there and not on ThreadPool.
        mHandler = new Handler(new Handler.Callback() {

            SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

            @SuppressWarnings("unchecked")
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == PULL_MSG) {
                    // pullMsg always sends an ArrayList, so this unchecked cast holds.
                    ArrayList<String> txtList = (ArrayList<String>) msg.obj;
                    handleMsg(txtList);
                }
                return true;
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("onCreate", "消息推送服务启动》》》》》》》》》》》》》》》》》》》》");
        mDeviceType = String.valueOf(getDeviceType().value());
        // Stays empty until a start intent supplies a device token; pullMsg sends whatever is
        // here.
        mDeviceToken = "";
        mAlarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored, and the service asks not to be recreated.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // A polling start in a fresh process, which the alarm restarted, finds the settings empty
        // and takes them from the polling intent's extras as a start would.
        if (ACTION_START.equals(intent.getAction()) || (TextUtils.isEmpty(IP) && intent.hasExtra(KEY_IP))) {
            String ip = intent.getStringExtra(KEY_IP);
            String port = intent.getStringExtra(KEY_PORT);
            String protocol = intent.getStringExtra(KEY_PROTOCOL);
            IP = ip;
            PORT = port;
            PROTOCOL = protocol;
            HttpConst.setIp(ip);
            HttpConst.setPort(port);
            String userId = intent.getStringExtra(KEY_USER_ID);
            String userName = intent.getStringExtra(KEY_USER_NAME);
            String password = intent.getStringExtra(KEY_PASSWORD);
            String token = intent.getStringExtra(KEY_TOKEN);
            String deviceToken = intent.getStringExtra(KEY_DEVICES_TOKEN);
            // A missing or empty extra leaves the current field unchanged, so a start without
            // credentials keeps those from an earlier start.
            if (!TextUtils.isEmpty(userId)) {
                mUserId = userId;
            }
            if (!TextUtils.isEmpty(userName)) {
                mUserName = userName;
            }
            if (!TextUtils.isEmpty(password)) {
                mPassWord = password;
            }
            if (!TextUtils.isEmpty(token)) {
                DataManager.getInstance().setToken(token);
            }
            if (!TextUtils.isEmpty(deviceToken)) {
                mDeviceToken = deviceToken;
            }
            // startPull returns at once if an alarm is already scheduled, so a repeated start
            // updates the fields but keeps the existing alarm and its intent.
            startPull(mUserId);
        } else {
            // The pull does network I/O, which Android forbids on the main thread where
            // onStartCommand runs.
            ThreadPool.queueWork(new Runnable() {

                public void run() {
                    pullMsg(mUserId);
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("onDestroy", "消息推送结束");
        stopPull();
    }

    /**
     * 开始轮询
     */
    public void startPull(String userId) {
        if (mPullPendingIntent != null) {
            return;
        }
        Intent intent = new Intent(this, GCMService.class);
        intent.setAction(ACTION_POLLING);
        intent.putExtra(KEY_PROTOCOL, PROTOCOL).putExtra(KEY_IP, IP).putExtra(KEY_PORT, PORT).putExtra(KEY_USER_ID, userId)
                .putExtra(KEY_USER_NAME, mUserName).putExtra(KEY_PASSWORD, mPassWord).putExtra(KEY_DEVICES_TOKEN, mDeviceToken);
        // Request code 1 with FLAG_UPDATE_CURRENT: an existing PendingIntent matching this intent
        // has its extras replaced by these.
        mPullPendingIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP wakes the device when the alarm fires.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, PULL_PERIOD_MILLIS, PULL_PERIOD_MILLIS, mPullPendingIntent);
    }

    /**
     * 停止轮询
     */
    public void stopPull() {
        // An instance that scheduled nothing has nothing to cancel; cancel(null) throws.
        if (mPullPendingIntent != null) {
            mAlarmManager.cancel(mPullPendingIntent);
        }
    }

    /**
     * 获取设备类型
     */
    public DeviceType getDeviceType() {
        // The size bits of screenLayout are compared with LARGE: a large or xlarge screen counts
        // as a pad, and a small or normal one as a phone.
        boolean isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return isTablet ? DeviceType.Android_Pad : DeviceType.Android_Phone;
    }

    /**
     * 登录
     */
    private void login(String userName, String password) {
        try {
            // Runs on the pulling thread. An IllegalArgumentException is caught below; a null
            // result or any code but "1" returns and leaves polling unchanged.
            DataResult result = MPLoginManager.login(this, HttpConst.loginUrl(), userName, password);
            if (!isSuccess(result)) {
                return;
            }
            // After a successful login the user id comes from DataManager and replaces the one
            // from the start intent.
            mUserId = DataManager.getInstance().getUserId();
            updateLoginInfo(result.getResult());
            // Makes sure the alarm exists, then pulls once right away on this thread instead of
            // waiting for the next alarm.
            startPull(mUserId);
            pullMsg(mUserId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新本地登陆信息
     */
    private Intent updateLoginInfo(String result) {
        return sendBroadcast(GcmManager.ACTION_LOGIN, result);
    }

    private Intent sendBroadcast(String action, String result) {
        Intent in = new Intent(action);
        // setPackage limits delivery to receivers in this app.
        in.setPackage(getPackageName());
        in.putExtra(GcmManager.KEY_EXTRA_DATA, result);
        sendBroadcast(in);
        return in;
    }

    private boolean isSuccess(DataResult result) {
        if (result == null) {
            return false;
        }
        // Only an error code of "1", in any letter case, counts as success.
        if ("1".equalsIgnoreCase(result.getErrorCode())) {
            return true;
        }
        return false;
    }

    /**
     * 拉取消息
     */
    private void pullMsg(String userId) {
        SDKJson json = new SDKJson().put("user_id", userId)
                .put("device_type", mDeviceType)
                .put("device_token", mDeviceToken)
                .put("number", "10")
                .setIsencryt(false);

        try {
            DataResult result = OkHttp.newPostCall(PROTOCOL + "://" + IP + ":" + PORT + "/mp/mobimsg/pull.do", json);
            // The body is parsed before the success check because a failed reply carries the msg
            // field. A null result or bad JSON throws and is caught below, which drops this pull.
            JsonNode res = JsonUtil.getJsonObjectMapper().readTree(result.getResult());
            if (!isSuccess(result)) {
                Log.d(TAG, "消息拉取失败");
                JsonNode node = res.get("msg");
                if (res.isObject() && node != null && ERR_CODE_EXPIRE.equals(node.asText(""))) {
                    login(mUserName, mPassWord);
                }
                return;
            }
            List<String> dataList = new ArrayList<>();
            // A successful body that is not a JSON array gives an empty list, and handleMsg then
            // does nothing.
            if (res.isArray()) {
                ArrayNode an = (ArrayNode) res;
                int size = an.size();
                for (int i = 0; i < size; i++) {
                    dataList.add(an.get(i).asText());
                }
            }
            // Moves the list to the handler thread, where handleMsg shows the notifications.
            mHandler.obtainMessage(PULL_MSG, dataList).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理消息
     */
    private void handleMsg(List<String> dataList) {
        Map<String, List<String>> msgMap = deliverMsg(dataList);
        if (msgMap == null || msgMap.isEmpty()) {
            return;
        }
        // Messages without a known tag are shown first, then clue-allocation messages;
        // showNotification ignores a null list.
        if (msgMap.containsKey(TAG_UNKNOWN)) {
            showNotification(msgMap.get(TAG_UNKNOWN), 0, TITLE);
        }
        // The pull has taken them off the server, so clue-allocation messages are shown as well.
        showNotification(msgMap.get(TAG_CLUE_ALLOT), 0, TITLE);
    }

    /**
     * 显示通知
     */
    private void showNotification(List<String> msgList, int id, String title) {
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        for (int i = 0; i < msgList.size(); i++) {
            String txt = msgList.get(i);
            // Incrementing before use gives each notification its own id, so a new message never
            // replaces an earlier one. getNotifyPendingIntent reads the same value.
            mNotifyId++;
            Notification notification = getNotification(title, txt, getNotifyPendingIntent(id, txt));
            notify(mNotifyId, notification);
        }
    }

    /**
     * 获取pendingIntent
     */
    private PendingIntent getNotifyPendingIntent(int id, String txt) {
        Intent intent = new Intent();
        intent.setAction(GcmManager.ACTION_CLICK_NOTIFICATION);
        intent.setPackage(getPackageName());
        intent.putExtra(GcmManager.KEY_EXTRA_DATA, txt);
        // Using mNotifyId as the request code keeps each notification's PendingIntent distinct.
        // With a shared code, FLAG_UPDATE_CURRENT would give every earlier notification the latest
        // text.
        return PendingIntent.getBroadcast(this, mNotifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Map<String, List<String>> deliverMsg(List<String> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return null;
        }
        Map<String, List<String>> msgMap = new HashMap<>();
        List<String> unknownList = new ArrayList<>();
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            String msg = dataList.get(i);
            // indexOf gives -1 when there is no ']', so the tag is empty. For example, "[线索分配]new
            // clue" yields "[线索分配]", while "hello" yields "" and goes to the unknown list.
            String tag = msg.substring(0, msg.indexOf("]") + 1);
            if (TAG_CLUE_ALLOT.equals(tag)) {
                addMsg(msgMap, tag, msg);
            } else {
                unknownList.add(msg);
                // Putting the same list again is harmless; the key keeps pointing to unknownList.
                msgMap.put(TAG_UNKNOWN, unknownList);
            }
        }
        return msgMap;
    }

    /**
     * Creates the tag's list on first use, then appends, so messages keep their pulled order
     * within each tag.
     */
    private void addMsg(Map<String, List<String>> msgMap, String tag, String msg) {
        List<String> list = msgMap.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            msgMap.put(tag, list);
        }
        list.add(msg);
    }

    // Give a notification to user
    @SuppressWarnings("deprecation")
    private Notification getNotification(String title, String text, PendingIntent pendingIntent) {
        String channelId = "default";
        // On Android O and later the channel must exist before posting. Creating it again with the
        // same id keeps the channel and only updates its name and description.
        initChannels();
        // The app's own launcher icon serves as the small icon.
        int iconId = getApplicationContext().getApplicationInfo().icon;
        return new NotificationCompat
                .Builder(this, channelId)
                .setSmallIcon(iconId)
                .setTicker(text)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .build();
    }

    private void notify(int id, Notification notification) {
        mNotificationManager.notify(id, notification);
    }

    public void initChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        String channelId = "default";
        String channelName = "重要通知，请勿拦截";
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription("Channel description");
        mNotificationManager.createNotificationChannel(notificationChannel);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
