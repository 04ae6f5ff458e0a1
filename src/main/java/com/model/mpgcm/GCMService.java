/*
 * Polls a server for messages on a repeating alarm and shows each one as a notification whose tap
 * sends a broadcast back into the app. A start intent carries the server address, credentials and
 * tokens, which are kept in fields and static strings, and then schedules an inexact 30-second
 * alarm that restarts this service with the polling action, whose intent carries the same settings
 * for a service restarted in a fresh process. Each polling start runs pullMsg on a
 * worker thread, which posts the parsed message list through mHandler to the main thread, where
 * handleMsg groups messages by their leading bracketed tag and posts notifications. When the
 * server reports the expiry code, the service logs in again with the stored user name and password
 * and resumes pulling.
 */
package com.model.mpgcm;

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
import com.fasterxml.jackson.databind.ObjectMapper;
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
 * desc: 消息拉取
 */

public class GCMService extends Service {

	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_USER_NAME = "user_name";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_DEVICES_TOKEN = "device_token";

	public static final String KEY_IP = "ip";
	public static final String KEY_PROTOCOL = "protocol";
	public static final String KEY_PORT = "port";
	/**
	 * Kept static so polling intents can build the pull URL as
	 * protocol + "://" + ip + ":" + port + "/mp/mobimsg/pull.do"; they stay empty until a start
	 * intent arrives, or in a fresh process until a polling intent hands in its copies.
	 */
	private static String IP = "";
	private static String PORT = "";
	private static String PROTOCOL = "";


	public static final String ACTION_START = "start";
	private static final String ACTION_POLLING = "polling";

	/**
	 * Compared with the "msg" field of a failed pull response; a match triggers a fresh login.
	 */
	private static final String ERR_CODE_EXPIRE = "l9900000001";

	// 默认拉取时间间隔: 30秒
	private final long PULL_PERIOD_MILLIS = 30 * 1000;

	/**
	 * Only overwritten by non-empty extras, so a later start intent missing a value keeps the
	 * earlier one; mUserId is also refreshed after a re-login.
	 */
	private String mUserId;
	private String mUserName;
	private String mPassWord;

	/**
	 * 设备类型
	 */
	private String mDeviceType;
	private String mDeviceToken;

	private final String TAG = GCMService.class.getSimpleName();
	private Handler mHandler;
	private AlarmManager mAlarmManager;
	private NotificationManager mNotificationManager;
	private PendingIntent mPullPendingIntent;
	// Id of the last notification shown; each message takes the next one.
	private int mNotifyId = (int) System.currentTimeMillis();

	private final String TITLE = "提醒";
	public static final String TAG_CLUE_ALLOT = "[线索分配]";
	public static final String TAG_UNKNOWN = "未知";

	public static final int PULL_MSG = 100;

	public GCMService() {
		// Created in the constructor without an explicit Looper, so it binds to the thread
		// constructing the service, the main thread, and handleMsg runs there even though pullMsg
		// runs on a worker.
		mHandler = new Handler(new Handler.Callback() {

			SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == PULL_MSG) {
					// pullMsg always posts an ArrayList under PULL_MSG, so this cast holds for
					// those messages.
					ArrayList<String> list = (ArrayList<String>) msg.obj;
					handleMsg(list);
				}
				return true;
			}
		});
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("onCreate", "消息推送服务启动》》》》》》》》》》》》》》》》》》");
		mDeviceType = String.valueOf(getDeviceType().value());
		mDeviceToken = "";
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Nothing to act on without an intent.
		if(intent== null)return START_NOT_STICKY;

		// A polling start in a fresh process, which the alarm restarted, finds the settings empty
		// and takes them from the polling intent's extras as a start would.
		if (ACTION_START.equals(intent.getAction()) || (TextUtils.isEmpty(IP) && intent.hasExtra(KEY_IP))) {
			String ip = intent.getStringExtra(KEY_IP);
			String port = intent.getStringExtra(KEY_PORT);
			String protocol = intent.getStringExtra(KEY_PROTOCOL);

			//存一份
			IP = ip;
			// HttpConst receives ip and port as well; the pull URL itself is built from these
			// static copies.
			PORT = port;
			PROTOCOL = protocol;

			HttpConst.setIp(ip);
			HttpConst.setPort(port);

			String userId = intent.getStringExtra(KEY_USER_ID);
			String userName = intent.getStringExtra(KEY_USER_NAME);
			String password = intent.getStringExtra(KEY_PASSWORD);
			String token = intent.getStringExtra(KEY_TOKEN);
			String deviceToken = intent.getStringExtra(KEY_DEVICES_TOKEN);

			// 前端没传，则使用当前用户id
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

			// startPull returns at once if an alarm is already scheduled, so repeated start
			// intents only update credentials and tokens.
			startPull(mUserId);

		} else {
			// 心跳启动，从新拉取消息。

			ThreadPool.queueWork(new Runnable() {
				@Override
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
		// Cancels the repeating alarm so polling does not restart the service after it is stopped.
		stopPull();
	}


	public void startPull(String userId) {
		// One schedule per service instance: the pending intent is created once and never cleared
		// here.
		if (mPullPendingIntent != null) {
			return;
		}
		Intent pullIntent = new Intent(this, GCMService.class);
		pullIntent.setAction(ACTION_POLLING);
		pullIntent.putExtra(KEY_PROTOCOL, PROTOCOL).putExtra(KEY_IP, IP).putExtra(KEY_PORT, PORT).putExtra(KEY_USER_ID, userId)
				.putExtra(KEY_USER_NAME, mUserName).putExtra(KEY_PASSWORD, mPassWord).putExtra(KEY_DEVICES_TOKEN, mDeviceToken);
		// Request code 1 with FLAG_UPDATE_CURRENT makes every call resolve to the same
		// PendingIntent for the polling action.
		mPullPendingIntent = PendingIntent.getService(this, 1, pullIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// An RTC trigger time of 30,000 ms after the epoch is already past, so the first pull
		// fires as soon as the system allows, then roughly every 30 seconds; inexact repeats let
		// the system batch wakeups.
		mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, PULL_PERIOD_MILLIS, PULL_PERIOD_MILLIS, mPullPendingIntent);
	}

	public void stopPull() {
		// An instance that scheduled nothing has nothing to cancel; cancel(null) throws.
		if (mPullPendingIntent != null) {
			mAlarmManager.cancel(mPullPendingIntent);
		}
	}


	public DeviceType getDeviceType() {
		// Masks the screen-size bits; LARGE and XLARGE count as a tablet, NORMAL and SMALL as a
		// phone.
		boolean tablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		if (tablet) {
			return DeviceType.Android_Pad;
		} else {
			return DeviceType.Android_Phone;
		}
	}


	private void login(String userName, String password) {

		try {
			// Runs synchronously on the caller's thread, here the pull worker; an
			// IllegalArgumentException is only printed and skips the remaining steps.
			DataResult result = MPLoginManager.login(GCMService.this, HttpConst.loginUrl(),userName, password);
			if (!isSuccess(result)) {
				return;
			}


			// The user id is taken from DataManager after login rather than from the intent, so
			// later pulls use the logged-in account.
			mUserId = DataManager.getInstance().getUserId();

			updateLoginInfo(result.getResult());

			// No-op when polling is already scheduled; the immediate pullMsg avoids waiting up to
			// a full interval after re-login.
			startPull(mUserId);

			pullMsg(mUserId);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 广播更新登陆信息
	 */
	private Intent updateLoginInfo(String loginResult) {
		return sendBroadcast(GcmManager.ACTION_LOGIN, loginResult);
	}

	private Intent sendBroadcast(String action, String data) {
		Intent intent = new Intent(action);
		// Limits delivery to receivers in this app's own package.
		intent.setPackage(getPackageName());
		intent.putExtra(GcmManager.KEY_EXTRA_DATA, data);
		sendBroadcast(intent);
		return intent;
	}

	private boolean isSuccess(DataResult result) {
		if (result == null) {
			return false;
		}
		String code = result.getErrorCode();
		// Only error code "1", in any case, counts as success; a null result or a null code is a
		// failure.
		return "1".equalsIgnoreCase(code);
	}

	/**
	 * 拉取服务端消息
	 */
	private void pullMsg(String userId) {
		// Sends user, device type and device token, with "number" fixed at "10" and encryption
		// turned off.
		SDKJson sdkJson = new SDKJson()
				.put("user_id", userId)
				.put("device_type", mDeviceType)
				.put("device_token", mDeviceToken)
				.put("number", "10")
				.setIsencryt(false);

		try {

			DataResult result = OkHttp.newPostCall(PROTOCOL + "://" + IP + ":" + PORT + "/mp/mobimsg/pull.do", sdkJson);
			ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
			// The body is parsed before the success check because a failed response is also read
			// for its "msg" field.
			JsonNode node = mapper.readTree(result.getResult());

			if (!isSuccess(result)) {
				Log.d(TAG, "消息拉取失败");
				JsonNode msgNode = node.get("msg");
				// Only an object body whose "msg" equals ERR_CODE_EXPIRE triggers login; any other
				// failure just waits for the next alarm.
				if (node.isObject() && msgNode != null && ERR_CODE_EXPIRE.equals(msgNode.asText(""))) {
					login(mUserName, mPassWord);
				}
				return;
			}

			List<String> list = new ArrayList<>();
			// A successful body that is not an array yields an empty list, which handleMsg
			// ignores.
			if (node.isArray()) {
				ArrayNode arrayNode = (ArrayNode) node;
				for (int i = 0, size = arrayNode.size(); i < size; i++) {
					list.add(arrayNode.get(i).asText());
				}

			}

			Message msg = Message.obtain();
			msg.what = PULL_MSG;
			msg.obj = list;
			// Hands the list to the main-thread handler, where notifications are built.
			mHandler.sendMessage(msg);

		} catch (Exception e) {
			// Network, parse and handler errors are only printed; the next alarm tries again.
			e.printStackTrace();
		}
	}

	/**
	 * 处理消息
	 */
	private void handleMsg(List<String> list) {
		Map<String, List<String>> msgMap = deliverMsg(list);

		if (msgMap == null || msgMap.isEmpty()) {
			return;
		}

		List<String> unknownList = msgMap.get(TAG_UNKNOWN);

		if (unknownList != null && !unknownList.isEmpty()) {
			showNotification(unknownList, 0, TITLE);
		}
		// The pull has taken them off the server, so clue-allocation messages are shown as well.
		showNotification(msgMap.get(TAG_CLUE_ALLOT), 0, TITLE);

	}

	private void showNotification(List<String> list, int pushType, String title) {
		if (list == null || list.isEmpty()) {
			return;
		}

		// 通知内容
		String text;
		for (int i = 0; i < list.size(); i++) {
			text = list.get(i);
			// Each message gets its own PendingIntent and notification, under the next id.
			mNotifyId++;
			PendingIntent pendingIntent = getNotifyPendingIntent(pushType, text);

			// 创建通知
			Notification notify = getNotification(title, text, pendingIntent);

			// 显示通知
			notify(mNotifyId, notify);
		}
	}

	private PendingIntent getNotifyPendingIntent(int pushType, String data) {
		Intent intent = new Intent();
		intent.setAction(GcmManager.ACTION_CLICK_NOTIFICATION);
		intent.setPackage(getPackageName());
		intent.putExtra(GcmManager.KEY_EXTRA_DATA, data);
		// PendingIntents that differ only in extras count as the same, so each notification's own
		// request code keeps its data; with a shared code FLAG_UPDATE_CURRENT would overwrite
		// earlier extras.
		return PendingIntent.getBroadcast(this, mNotifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private Map<String, List<String>> deliverMsg(List<String> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}

		Map<String, List<String>> msgMap = new HashMap<>();

		List<String> unknownList = new ArrayList<>();

		String msg;
		String tag;
		for (int i = 0, size = list.size(); i < size; i++) {
			msg = list.get(i);
			// The tag is everything up to and including the first "]": "[线索分配]abc" gives "[线索分配]",
			// while a message with no "]" gives an empty tag because indexOf returns -1 and
			// substring(0, 0) is empty.
			tag = msg.substring(0, msg.indexOf("]") + 1);

			// Clue-allocation messages are grouped under their tag; everything else, including
			// untagged text, goes to the single TAG_UNKNOWN list, which is put again each time but
			// stays the same list object.
			if (TAG_CLUE_ALLOT.equals(tag)) {
				addMsg(msgMap, tag, msg);
			} else {
				unknownList.add(msg);
				msgMap.put(TAG_UNKNOWN, unknownList);
			}
		}
		return msgMap;
	}

	private void addMsg(Map<String, List<String>> msgMap, String key, String msg) {
		List<String> list = msgMap.get(key);
		if (list == null) {
			list = new ArrayList<>();
			msgMap.put(key, list);
		}
		list.add(msg);
	}

	private Notification getNotification(String title, String text, PendingIntent pendingIntent) {

		// Android 8.0以上需要创建通知Channel
		initChannels();

		// Uses the app's launcher icon as the small icon.
		int iconId = getApplicationContext().getApplicationInfo().icon;

		// The channel id "default" must match the one created in initChannels, or notifications do
		// not show on Android 8.0 and later.
		return new NotificationCompat.Builder(this, "default")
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
		// Channels exist only from API 26; on earlier versions NotificationCompat ignores the
		// channel id passed to the builder.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		NotificationChannel channel = new NotificationChannel("default",
				"重要通知，请勿拦截",
				NotificationManager.IMPORTANCE_DEFAULT);
		channel.setDescription("Channel description");
		mNotificationManager.createNotificationChannel(channel);
	}
}
