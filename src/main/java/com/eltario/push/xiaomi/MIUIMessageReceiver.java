/*
 * Receives MiPush callbacks: records command results in instance fields, caches and forwards the
 * registration id, and turns notification-bar taps into LYPush.messageClickEvent. For pass-through
 * messages that arrive, it posts a local notification. Each notification is built on the channel
 * with id default, which initChannels creates on Android O and above before every build. The
 * current time truncated to int serves as both the notification id and the PendingIntent request
 * code, so messages posted at different milliseconds get separate entries instead of replacing one
 * another.
 */
package com.eltario.push.xiaomi;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.eltario.push.AppUitl;
import com.eltario.push.util.LYPush;
import com.scrmapp.MainActivity;
import com.scrmapp.R;
import com.scrmapp.util.PreferenceUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MIUIMessageReceiver extends PushMessageReceiver {

    private final String TAG = "LY_PUSH";
    /**
     * These hold the last values reported by callbacks on this receiver instance only; nothing
     * here reloads them from storage.
     */
    private String mRegId;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;
    private String mTopic;

    /**
     * 接收服务器发送的透传消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v(TAG, "onReceivePassThroughMessage is called. " + message.toString());

        // The topic takes precedence: a message carrying both topic and alias updates only mTopic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    /**
     * 用于用户点击后处理业务逻辑【无论是通知栏消息还是透传消息】
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v(TAG, "onNotificationMessageClicked is called. " + message.toString());

        //type=0 通知栏消息 type=1 透传消息
        if (message.getPassThrough() == 0) {
            // Pass-through flag 0 marks a notification-bar message; the two-argument tap handler
            // forwards only its description.
            LYPush.messageClickEvent(context, message.getTitle(), message.getDescription());
        } else {
            String content = message.getContent();
        }
    }

    /**
     * 用于接收消息/通知
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(TAG, "onNotificationMessageArrived is called. " + message.toString());

        //type=0 通知栏消息 type=1 透传消息
        if (message.getPassThrough() == 0) {
            String title = message.getTitle();
            String des = message.getDescription();
        } else {
            String content = message.getContent();
            // isRun picks the tap target: 1 makes the notification fire an in-app broadcast, and 0
            // makes it launch MainActivity. The content becomes both the visible text and the
            // broadcast payload.
            showNotification(context, AppUitl.isRun(context) ? 1 : 0, content, "test");
        }
    }

    /**
     * 当调用MiPushClient.setXX方法自动会调用的方法
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v(TAG, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A null or short argument list yields null for the missing entries. For example, a
        // one-element list sets cmdArg1 and leaves cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        String logStr = "";
        // Result code 0 means success. On success, the first argument is stored in the matching
        // field and formatted into a success string; on failure, getReason is formatted instead.
        // Commands not listed log the reason alone.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                logStr = context.getString(R.string.register_success) + "===" + mRegId;
            } else
                logStr = context.getString(R.string.register_fail);
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                logStr = context.getString(R.string.set_alias_success, mAlias);
            } else
                logStr = context.getString(R.string.set_alias_fail, message.getReason());
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                logStr = context.getString(R.string.unset_alias_success, mAlias);
            } else
                logStr = context.getString(R.string.unset_alias_fail, message.getReason());
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                logStr = context.getString(R.string.set_account_success, mAccount);
            } else
                logStr = context.getString(R.string.set_account_fail, message.getReason());
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                logStr = context.getString(R.string.unset_account_success, mAccount);
            } else
                logStr = context.getString(R.string.unset_account_fail, message.getReason());
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                logStr = context.getString(R.string.subscribe_topic_success, mTopic);
            } else
                logStr = context.getString(R.string.subscribe_topic_fail, message.getReason());
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                logStr = context.getString(R.string.unsubscribe_topic_success, mTopic);
            } else
                logStr = context.getString(R.string.unsubscribe_topic_fail, message.getReason());
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // accept-time is the only command that reads two arguments, taken as the start and
                // end of the window.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                logStr = context.getString(R.string.set_accept_time_success, mStartTime, mEndTime);
            } else
                logStr = context.getString(R.string.set_accept_time_fail, message.getReason());
        } else {
            logStr = message.getReason();
        }
        Log.e("LY_PUSH", logStr);
    }

    /**
     * On success, the id is cached under xiaomi_regid, the key LYPush.unRegisterPushSdk blanks in
     * its MiPush branch, and sent onward with brand tag 3.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.v(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String logStr = "";
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                PreferenceUtils.getInstance(context).putString("xiaomi_regid",mRegId);
                logStr = context.getString(R.string.register_success) + "===" + mRegId;
                LYPush.sendRegID2Server(context, mRegId, "3");
            } else
                logStr = context.getString(R.string.register_fail);
        } else {
            logStr = message.getReason();
        }
        Log.e("LY_PUSH", logStr);
    }

    /**
     * Uses the 12-hour hh pattern with no AM/PM marker, so 14:15:09 and 02:15:09 both print as
     * 02:15:09.
     */
    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }


    /**
     * 发通知
     */
    private void showNotification(Context context, int type, String msg, String title) {
        // The tap intent is built first because the notification needs it. The id is current
        // millis cast to int, which wraps but still changes between calls made at different
        // milliseconds.
        PendingIntent pendingIntent = getNotifyPendingIntent(context, type, msg);
        Notification notification = getNotification(context, title, msg, pendingIntent);
        notify(context, (int) System.currentTimeMillis(), notification);
    }

    /**
     * Type 1 wraps a package-scoped CLICK_NOTIFICATION broadcast with data in EXTRA_DATA, and any
     * other value wraps a launcher-style start of MainActivity. FLAG_UPDATE_CURRENT refreshes
     * extras on a matching PendingIntent, while the time-based request code keeps separate
     * notifications from matching.
     */
    private PendingIntent getNotifyPendingIntent(Context context, int type, String data) {
        PendingIntent pendingIntent;

        if (type == 1) {
            Intent intent = new Intent();
            intent.setAction("CLICK_NOTIFICATION");
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_DATA", data);
            pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            pendingIntent = PendingIntent.getActivity(context,
                    (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pendingIntent;
    }

    private Notification getNotification(Context context, String title, String msg,
                                         PendingIntent pendingIntent) {
        // On Android O and above, the channel must exist before posting; creating the same id
        // again does not add a second channel.
        initChannels(context);
        // Uses the app's own icon resource as the small icon.
        int smallIcon = context.getApplicationContext().getApplicationInfo().icon;

        // The channel id default must match the one created in initChannels. BigTextStyle lets
        // long messages expand past one line, and auto-cancel removes the notification once
        // tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "default")
                        .setSmallIcon(smallIcon)                 //设置小ICON
                        .setTicker(msg)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg));


        return mBuilder.build();     //生成Notification
    }

    private void notify(Context context, int id, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already showing replaces that notification.
        manager.notify(id, notification);
    }

    public void initChannels(Context context) {
        // Returns early below API 26, where notification channels do not exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //Notification Channels are only available on Android O or above.
        NotificationChannel channel = new NotificationChannel("default","重要通知，请勿拦截", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Channel description");
        mNotificationManager.createNotificationChannel(channel);
    }
}
