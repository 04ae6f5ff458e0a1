package com.lorrirex.common.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.lorrirex.common.R;
import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.app.KeyConsts;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通知栏工具类
 *
 */
public class NotificationUtil {
    /**
     * Pattern for the time shown in the custom layout, fixed when the notification is built, so
     * 2:05 PM reads "14:05" and is not updated afterwards.
     */
    private static String DEFAULT_TIME_FORMAT = "HH:mm";

    /**
     * Created lazily by getNotificationManager under a class lock; volatile so the double-checked
     * read sees the fully assigned reference.
     */
    private static volatile NotificationManager mNotificationManager;

    /**
     * Every notification from this class is posted under this one id, so each new show replaces
     * the previous one rather than stacking. It stays 0 until getNotificationManager first runs.
     */
    private static int mNotificationId;

    /**
     * Set after every notify and cleared by cancelNotification, so cancel only reaches the manager
     * when something was posted since the last cancel.
     */
    private static volatile boolean mShowed;

    /**
     * Returns 0 if nothing has been shown or cancelled yet, because the id is only assigned when
     * the manager is first fetched.
     */
    public static int getNotificationId() {
        return mNotificationId;
    }

    /**
     * 返回一个Notification实例，但不发送
     *
     * @param context
     *            用于构建Notification及PendingIntent的context对象
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param bigIconDrawableRes
     *            Notification大图标
     * @param contentTitle
     *            Notification标题
     * @param contentText
     *            Notification内容
     * @return 返回创建的{@link Notification}实例
     */
    public static Notification getNotification(Context context, Class<?> cls, int smallIcon, CharSequence tickerText,
                                               int bigIconDrawableRes, CharSequence contentTitle, CharSequence contentText) {
        // The configured notification is returned without being posted.
        Notification.Builder builder = new Notification.Builder(context);
        return getNotificationInner(context, cls, builder, smallIcon, tickerText, bigIconDrawableRes, contentTitle, contentText,
                Intent.FLAG_ACTIVITY_SINGLE_TOP, Notification.DEFAULT_LIGHTS,
                (Bundle) null);
    }

    /**
     * 返回一个Notification实例，但不发送
     *
     * @param context
     *            用于构建Notification及PendingIntent的context对象
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param bigIconBitmap
     *            Notification大图标
     * @param contentTitle
     *            Notification标题
     * @param contentText
     *            Notification内容
     * @return 返回创建的{@link Notification}实例
     */
    public static Notification getNotification(Context context, Class<?> cls, int smallIcon, CharSequence tickerText,
                                               Bitmap bigIconBitmap, CharSequence contentTitle, CharSequence contentText) {
        // As with the resource variant, the inner call fills and returns the notification.
        Notification.Builder builder = new Notification.Builder(context);
        return getNotificationInner(context, cls, builder, smallIcon, tickerText, bigIconBitmap, contentTitle, contentText,
                Intent.FLAG_ACTIVITY_SINGLE_TOP, Notification.DEFAULT_LIGHTS,
                (Bundle) null);
    }

    /**
     * 返回一个Notification实例，但不发送
     *
     * @param context
     *            用于构建Notification及PendingIntent的context对象
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param contentView
     *            Notification视图
     * @return 返回创建的{@link Notification}实例
     */
    public static Notification getNotification(Context context, Class<?> cls, int smallIcon, CharSequence tickerText,
                                               RemoteViews contentView) {
        // The RemoteViews is used as given; no time or title is added here.
        Notification.Builder builder = new Notification.Builder(context);
        return getNotificationInner(context, cls, builder, smallIcon, tickerText, contentView, Intent.FLAG_ACTIVITY_SINGLE_TOP,
                Notification.DEFAULT_LIGHTS, (Bundle) null);
    }

    /**
     * 返回一个Notification实例，但不发送
     *
     * @param context
     *            用于构建Notification及PendingIntent的context对象
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param contentInfo
     *            Notification右方显示的信息， 一般是未读消息的条数
     * @param number
     *            Notification标题右方显示的信息
     * @return 返回创建的{@link Notification}实例
     */
    public static Notification getNotification(Context context, Class<?> cls, int smallIcon, CharSequence tickerText,
                                               CharSequence contentInfo, CharSequence number) {
        // SINGLE_TOP with a null bundle means a tap reuses the top instance of cls and carries no
        // extras.
        Notification.Builder builder = new Notification.Builder(context);
        return getNotificationInner(context, cls, builder, smallIcon, tickerText, contentInfo, number, Intent.FLAG_ACTIVITY_SINGLE_TOP,
                Notification.DEFAULT_LIGHTS, (Bundle) null);
    }

    /**
     * 返回一个Notification实例，但不发送
     *
     * @param context
     *            用于构建Notification及PendingIntent的context对象
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param bigIconDrawableRes
     *            Notification大图标
     * @param contentTitle
     *            Notification标题
     * @param contentText
     *            Notification内容
     * @param intentParams
     *            跳转页面(cls)
     * @return 返回创建的{@link Notification}实例
     */
    public static Notification getNotification(Context context, Class<?> cls, int smallIcon, CharSequence tickerText,
                                               int bigIconDrawableRes, CharSequence contentTitle, CharSequence contentText, Bundle intentParams) {
        // Passing CLEAR_TOP selects the branch that also adds SINGLE_TOP and copies intentParams
        // into the tap intent.
        Notification.Builder builder = new Notification.Builder(context);
        return getNotificationInner(context, cls, builder, smallIcon, tickerText, bigIconDrawableRes, contentTitle, contentText,
                Intent.FLAG_ACTIVITY_CLEAR_TOP, Notification.DEFAULT_LIGHTS, intentParams);
    }

    /**
     * 返回一个Notification实例，但不发送
     *
     * @param context
     *            用于构建Notification及PendingIntent的context对象
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param bigIconBitmap
     *            Notification大图标
     * @param contentTitle
     *            Notification标题
     * @param contentText
     *            Notification内容
     * @param intentParams
     *            跳转页面(cls)
     * @return 返回创建的{@link Notification}实例
     */
    public static Notification getNotification(Context context, Class<?> cls, int smallIcon, CharSequence tickerText,
                                               Bitmap bigIconBitmap, CharSequence contentTitle, CharSequence contentText, Bundle intentParams) {
        // Same CLEAR_TOP path as above; intentParams gets a NEW_INTENT_NEED_RESET entry written
        // into it.
        Notification.Builder builder = new Notification.Builder(context);
        return getNotificationInner(context, cls, builder, smallIcon, tickerText, bigIconBitmap, contentTitle, contentText,
                Intent.FLAG_ACTIVITY_CLEAR_TOP, Notification.DEFAULT_LIGHTS, intentParams);
    }

    /**
     * 返回一个Notification实例，但不发送
     *
     * @param context
     *            用于构建Notification及PendingIntent的context对象
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param contentView
     *            Notification视图
     * @param intentParams
     *            跳转页面(cls)
     * @return 返回创建的{@link Notification}实例
     */
    public static Notification getNotification(Context context, Class<?> cls, int smallIcon, CharSequence tickerText,
                                               RemoteViews contentView, Bundle intentParams) {
        // Same CLEAR_TOP path; the caller's bundle is changed in place when not null.
        Notification.Builder builder = new Notification.Builder(context);
        return getNotificationInner(context, cls, builder, smallIcon, tickerText, contentView, Intent.FLAG_ACTIVITY_CLEAR_TOP,
                Notification.DEFAULT_LIGHTS, intentParams);
    }

    /**
     * 返回一个Notification实例，但不发送
     *
     * @param context
     *            用于构建Notification及PendingIntent的context对象
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param contentInfo
     *            Notification右方显示的信息， 一般是未读消息的条数
     * @param number
     *            Notification标题右方显示的信息
     * @param intentParams
     *            跳转页面(cls)
     * @return 返回创建的{@link Notification}实例
     */
    public static Notification getNotification(Context context, Class<?> cls, int smallIcon, CharSequence tickerText,
                                               CharSequence contentInfo, CharSequence number, Bundle intentParams) {
        // Same CLEAR_TOP path, with the content intent set by the contentInfo variant.
        Notification.Builder builder = new Notification.Builder(context);
        return getNotificationInner(context, cls, builder, smallIcon, tickerText, contentInfo, number, Intent.FLAG_ACTIVITY_CLEAR_TOP,
                Notification.DEFAULT_LIGHTS, intentParams);
    }

    /**
     * 以默认参数显示通知栏，可以直接调用此方法
     *
     * @param activity
     *            Notification的内容来源参考{@link BaseApplication#getName()}、{@link BaseApplication#getUserText()}、{@link BaseApplication#getIcon()} （图标）
     */
    public static void showNotification(Activity activity) {

        // Assumes the application class extends BaseApplication; any other type throws
        // ClassCastException here.
        BaseApplication appContext = (BaseApplication) activity.getApplicationContext();
        // Climbs to the outermost parent so that, for an activity hosted in a parent activity, the
        // tap returns to the host rather than the embedded child.
        Activity rootActivity = activity;
        while (rootActivity.getParent() != null) {
            rootActivity = rootActivity.getParent();
        }

        // The root activity's own extras are replayed on tap, so it reopens with the arguments it
        // was started with. This stays null when there is no intent or it has no extras.
        Bundle bundle = null;
        Intent intent = rootActivity.getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
        }

        // Name, icon and user text come from the application. The icon serves as both the small
        // icon and the large image in the layout.
        String contentTitle = appContext.getName();
        int icon = appContext.getIcon();
        String contentText = appContext.getUserText();
        // With no user text the app name is the title and the body is empty; otherwise the user
        // text becomes the title and the app name moves to the body line.
        if (Util.isNullOrEmpty(contentText)) {
            // defaults of 0 asks for no default sound, vibration or lights.
            showNotificationInner(activity, rootActivity.getClass(), new Notification.Builder(activity), icon, null, icon,
                    contentTitle, "", Intent.FLAG_ACTIVITY_CLEAR_TOP, 0, bundle);
        } else {
            showNotificationInner(activity, rootActivity.getClass(), new Notification.Builder(activity), icon, null, icon,
                    contentText, contentTitle, Intent.FLAG_ACTIVITY_CLEAR_TOP, 0, bundle);
        }
    }

    /**
     * 显示通知<br/>
     * 1、参数<b>cls</b>请传入启动程序(或类似)Activity或指向程序主页点击通知时会<b>启动</b>指定Activity
     * 2、其它情况点击通知<b>仅仅是直接跳转</b>到传入的<b>cls</b>指定的Activity
     *
     * @param context
     *            用于构建Notification及PendingIntent的context对象
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param bigIconDrawableRes
     *            Notification大图标
     * @param contentTitle
     *            Notification标题
     * @param contentText
     *            Notification内容
     */
    public static void showNotification(Context context, Class<?> cls, int smallIcon, CharSequence tickerText,
                                        int bigIconDrawableRes, CharSequence contentTitle, CharSequence contentText) {
        // SINGLE_TOP with no bundle: tapping brings cls forward without clearing activities above
        // it.
        Notification.Builder builder = new Notification.Builder(context);
        showNotificationInner(context, cls, builder, smallIcon, tickerText, bigIconDrawableRes, contentTitle, contentText,
                Intent.FLAG_ACTIVITY_SINGLE_TOP, Notification.DEFAULT_LIGHTS, (Bundle) null);
    }

    /**
     * 显示通知<br/>
     * 1、参数<b>cls</b>请传入启动程序(或类似)Activity或指向程序主页点击通知时会<b>启动</b>指定Activity
     * 2、其它情况点击通知<b>仅仅是直接跳转</b>到传入的<b>cls</b>指定的Activity
     *
     * @param context
     *            用于构建Notification及PendingIntent的context对象
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param bigIconBitmap
     *            Notification大图标
     * @param contentTitle
     *            Notification标题
     * @param contentText
     *            Notification内容
     */
    public static void showNotification(Context context, Class<?> cls, int smallIcon, CharSequence tickerText,
                                        Bitmap bigIconBitmap, CharSequence contentTitle, CharSequence contentText) {
        // Bitmap variant of the above; the bitmap is placed in the layout's icon view.
        Notification.Builder builder = new Notification.Builder(context);
        showNotificationInner(context, cls, builder, smallIcon, tickerText, bigIconBitmap, contentTitle, contentText,
                Intent.FLAG_ACTIVITY_SINGLE_TOP, Notification.DEFAULT_LIGHTS, (Bundle) null);
    }

    /**
     * 显示通知<br/>
     * 1、参数<b>cls</b>请传入启动程序(或类似)Activity或指向程序主页点击通知时会<b>启动</b>指定Activity
     * 2、其它情况点击通知<b>仅仅是直接跳转</b>到传入的<b>cls</b>指定的Activity
     *
     * @param context
     *            用于构建Notification及PendingIntent的context对象
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param contentView
     *            Notification视图
     */
    public static void showNotification(Context context, Class<?> cls, int smallIcon, CharSequence tickerText,
                                        RemoteViews contentView) {
        // The given view replaces the standard layout, so no time text is filled in.
        Notification.Builder builder = new Notification.Builder(context);
        showNotificationInner(context, cls, builder, smallIcon, tickerText, contentView, Intent.FLAG_ACTIVITY_SINGLE_TOP,
                Notification.DEFAULT_LIGHTS, (Bundle) null);
    }

    /**
     * 显示通知<br/>
     * 1、参数<b>cls</b>请传入启动程序(或类似)Activity或指向程序主页点击通知时会<b>启动</b>指定Activity
     * 2、其它情况点击通知<b>仅仅是直接跳转</b>到传入的<b>cls</b>指定的Activity
     *
     * @param context
     *            用于构建Notification及PendingIntent的context对象
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param contentInfo
     *            Notification右方显示的信息， 一般是未读消息的条数
     * @param number
     *            Notification标题右方显示的信息
     */
    public static void showNotification(Context context, Class<?> cls, int smallIcon, CharSequence tickerText,
                                        CharSequence contentInfo, CharSequence number) {
        // Goes through the contentInfo path, which sets the tap intent on the builder.
        Notification.Builder builder = new Notification.Builder(context);
        showNotificationInner(context, cls, builder, smallIcon, tickerText, contentInfo, number, Intent.FLAG_ACTIVITY_SINGLE_TOP,
                Notification.DEFAULT_LIGHTS, (Bundle) null);
    }

    /**
     * 显示通知<br/>
     * 1、参数<b>cls</b>请传入启动程序(或类似)Activity或指向程序主页点击通知时会<b>启动</b>指定Activity
     * 2、其它情况点击通知<b>仅仅是直接跳转</b>到传入的<b>cls</b>指定的Activity
     *
     * @param context
     *            用于构建Notification及PendingIntent的context对象
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param bigIconDrawableRes
     *            Notification大图标
     * @param contentTitle
     *            Notification标题
     * @param contentText
     *            Notification内容
     * @param intentParams
     *            跳转页面(cls)
     */
    public static void showNotification(Context context, Class<?> cls, int smallIcon, CharSequence tickerText,
                                        int bigIconDrawableRes, CharSequence contentTitle, CharSequence contentText, Bundle intentParams) {
        // CLEAR_TOP plus SINGLE_TOP: activities above cls are finished and cls receives the
        // extras.
        Notification.Builder builder = new Notification.Builder(context);
        showNotificationInner(context, cls, builder, smallIcon, tickerText, bigIconDrawableRes, contentTitle, contentText,
                Intent.FLAG_ACTIVITY_CLEAR_TOP, Notification.DEFAULT_LIGHTS, intentParams);
    }

    /**
     * 显示通知<br/>
     * 1、参数<b>cls</b>请传入启动程序(或类似)Activity或指向程序主页点击通知时会<b>启动</b>指定Activity
     * 2、其它情况点击通知<b>仅仅是直接跳转</b>到传入的<b>cls</b>指定的Activity
     *
     * @param context
     *            用于构建Notification及PendingIntent的context对象
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param bigIconBitmap
     *            Notification大图标
     * @param contentTitle
     *            Notification标题
     * @param contentText
     *            Notification内容
     * @param intentParams
     *            跳转页面(cls)
     */
    public static void showNotification(Context context, Class<?> cls, int smallIcon, CharSequence tickerText,
                                        Bitmap bigIconBitmap, CharSequence contentTitle, CharSequence contentText, Bundle intentParams) {
        // Bitmap variant of the CLEAR_TOP path.
        Notification.Builder builder = new Notification.Builder(context);
        showNotificationInner(context, cls, builder, smallIcon, tickerText, bigIconBitmap, contentTitle, contentText,
                Intent.FLAG_ACTIVITY_CLEAR_TOP, Notification.DEFAULT_LIGHTS, intentParams);
    }

    /**
     * 显示通知<br/>
     * 1、参数<b>cls</b>请传入启动程序(或类似)Activity或指向程序主页点击通知时会<b>启动</b>指定Activity
     * 2、其它情况点击通知<b>仅仅是直接跳转</b>到传入的<b>cls</b>指定的Activity
     *
     * @param context
     *            用于构建Notification及PendingIntent的context对象
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param contentView
     *            Notification视图
     * @param intentParams
     *            跳转页面(cls)
     */
    public static void showNotification(Context context, Class<?> cls, int smallIcon, CharSequence tickerText,
                                        RemoteViews contentView, Bundle intentParams) {
        // RemoteViews variant of the CLEAR_TOP path.
        Notification.Builder builder = new Notification.Builder(context);
        showNotificationInner(context, cls, builder, smallIcon, tickerText, contentView, Intent.FLAG_ACTIVITY_CLEAR_TOP,
                Notification.DEFAULT_LIGHTS, intentParams);
    }

    /**
     * 显示通知<br/>
     * 1、参数<b>cls</b>请传入启动程序(或类似)Activity或指向程序主页点击通知时会<b>启动</b>指定Activity
     * 2、其它情况点击通知<b>仅仅是直接跳转</b>到传入的<b>cls</b>指定的Activity
     *
     * @param context
     *            用于构建Notification及PendingIntent的context对象
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param contentInfo
     *            Notification右方显示的信息， 一般是未读消息的条数
     * @param number
     *            Notification标题右方显示的信息
     * @param intentParams
     *            跳转页面(cls)
     */
    public static void showNotification(Context context, Class<?> cls, int smallIcon, CharSequence tickerText,
                                        CharSequence contentInfo, CharSequence number, Bundle intentParams) {
        // contentInfo variant of the CLEAR_TOP path.
        Notification.Builder builder = new Notification.Builder(context);
        showNotificationInner(context, cls, builder, smallIcon, tickerText, contentInfo, number, Intent.FLAG_ACTIVITY_CLEAR_TOP,
                Notification.DEFAULT_LIGHTS, intentParams);
    }

    /**
     * 取消该通知
     *
     * @param context
     */
    public static void cancelNotification(Context context) {
        // Without a prior show this does nothing, even if a notification with the same id was
        // posted by other code.
        if (mShowed) {
            // Uses the id stored at first manager lookup, matching the id every show used.
            getNotificationManager(context).cancel(mNotificationId);
            mShowed = false;
        }
    }

    /**
     * showNotification内部获取Notification的方法
     *
     * @param context
     *            用于构建Notification及PendingIntent的context
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param builder
     *            用于构建Notification的{@link Notification.Builder}
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param bigIconDrawableRes
     *            Notification大图标
     * @param contentTitle
     *            Notification标题
     * @param contentText
     *            Notification内容
     * @param flags
     *            跳转页面属性
     * @param defaults
     *            Notification效果
     * @param intentParams
     *            跳转页面(cls)
     */
    private static void showNotificationInner(Context context, Class<?> cls, Notification.Builder builder, int smallIcon,
                                              CharSequence tickerText, int bigIconDrawableRes, CharSequence contentTitle,
                                              CharSequence contentText, int flags, int defaults, Bundle intentParams) {
        Notification notification = getNotificationInner(context, cls, builder, smallIcon, tickerText, bigIconDrawableRes, contentTitle, contentText,
                flags, defaults, intentParams);
        // Posting reuses the single shared id, so this replaces any notification shown earlier by
        // this class.
        getNotificationManager(context).notify(mNotificationId, notification);
        // Marked only after notify returns; if notify throws, cancel stays a no-op.
        mShowed = true;
    }

    /**
     * showNotification内部获取Notification的方法
     *
     * @param context
     *            用于构建Notification及PendingIntent的context
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param builder
     *            用于构建Notification的{@link Notification.Builder}
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param bigIconBitmap
     *            Notification大图标
     * @param contentTitle
     *            Notification标题
     * @param contentText
     *            Notification内容
     * @param flags
     *            跳转页面属性
     * @param defaults
     *            Notification效果
     * @param intentParams
     *            跳转页面(cls)
     */
    private static void showNotificationInner(Context context, Class<?> cls, Notification.Builder builder, int smallIcon,
                                              CharSequence tickerText, Bitmap bigIconBitmap, CharSequence contentTitle,
                                              CharSequence contentText, int flags, int defaults, Bundle intentParams) {
        Notification notification = getNotificationInner(context, cls, builder, smallIcon, tickerText, bigIconBitmap, contentTitle, contentText,
                flags, defaults, intentParams);
        // Same single id as the other show paths.
        getNotificationManager(context).notify(mNotificationId, notification);
        mShowed = true;
    }

    /**
     * showNotification内部获取Notification的方法
     *
     * @param context
     *            用于构建Notification及PendingIntent的context
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param builder
     *            用于构建Notification的{@link Notification.Builder}
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param contentView
     *            Notification视图
     * @param flags
     *            跳转页面属性
     * @param defaults
     *            Notification效果
     * @param intentParams
     *            跳转页面(cls)
     */
    private static void showNotificationInner(Context context, Class<?> cls, Notification.Builder builder, int smallIcon,
                                              CharSequence tickerText, RemoteViews contentView, int flags, int defaults, Bundle intentParams) {
        Notification notification = getNotificationInner(context, cls, builder, smallIcon, tickerText, contentView, flags, defaults, intentParams);
        // The RemoteViews path posts under the same shared id.
        getNotificationManager(context).notify(mNotificationId, notification);
        mShowed = true;
    }

    /**
     * showNotification内部获取Notification的方法
     *
     * @param context
     *            用于构建Notification及PendingIntent的context
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param builder
     *            用于构建Notification的{@link Notification.Builder}
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param contentInfo
     *            Notification右方显示的信息， 一般是未读消息的条数
     * @param number
     *            Notification标题右方显示的信息
     * @param flags
     *            跳转页面属性
     * @param defaults
     *            Notification效果
     * @param intentParams
     *            跳转页面(cls)
     */
    private static void showNotificationInner(Context context, Class<?> cls, Notification.Builder builder, int smallIcon,
                                              CharSequence tickerText, CharSequence contentInfo, CharSequence number, int flags,
                                              int defaults, Bundle intentParams) {
        Notification notification = getNotificationInner(context, cls, builder, smallIcon, tickerText, contentInfo, number, flags, defaults, intentParams);
        // The contentInfo path posts under the same shared id.
        getNotificationManager(context).notify(mNotificationId, notification);
        mShowed = true;
    }

    /**
     * getNotification/showNotification内部创建Notification实例的方法
     *
     * @param context
     *            用于构建Notification及PendingIntent的context
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param builder
     *            用于构建Notification的{@link Notification.Builder}
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param bigIconDrawableRes
     *            Notification大图标
     * @param contentTitle
     *            Notification标题
     * @param contentText
     *            Notification内容
     * @param flags
     *            跳转页面属性
     * @param defaults
     *            Notification效果
     * @param intentParams
     *            跳转页面(cls)
     */
    private static Notification getNotificationInner(Context context, Class<?> cls, Notification.Builder builder, int smallIcon,
                                             CharSequence tickerText, int bigIconDrawableRes, CharSequence contentTitle,
                                             CharSequence contentText, int flags, int defaults, Bundle intentParams) {
        // Every resource or bitmap variant fills this one layout, which must contain icon, title,
        // text and time views.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.ly_widget_notification);
        contentView.setImageViewResource(R.id.icon, bigIconDrawableRes);
        contentView.setTextViewText(R.id.title, contentTitle);
        contentView.setTextViewText(R.id.text, contentText);

        // A new formatter each call keeps this free of shared SimpleDateFormat state, which is not
        // thread-safe. It uses the default locale and time zone.
        String time = DateUtil.formatDate(new Date(), new SimpleDateFormat(DEFAULT_TIME_FORMAT));
        contentView.setTextViewText(R.id.time, time);
        return getNotificationInner(context, cls, builder, smallIcon, tickerText, contentView, flags, defaults, intentParams);
    }

    /**
     * getNotification/showNotification内部创建Notification实例的方法
     *
     * @param context
     *            用于构建Notification及PendingIntent的context
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param builder
     *            用于构建Notification的{@link Notification.Builder}
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param bigIconBitmap
     *            Notification大图标
     * @param contentTitle
     *            Notification标题
     * @param contentText
     *            Notification内容
     * @param flags
     *            跳转页面属性
     * @param defaults
     *            Notification效果
     * @param intentParams
     *            跳转页面(cls)
     */
    private static Notification getNotificationInner(Context context, Class<?> cls, Notification.Builder builder, int smallIcon,
                                             CharSequence tickerText, Bitmap bigIconBitmap, CharSequence contentTitle,
                                             CharSequence contentText, int flags, int defaults, Bundle intentParams) {
        // Bitmap counterpart of the resource layout fill; a null bitmap leaves the icon view
        // without an image.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.ly_widget_notification);
        contentView.setImageViewBitmap(R.id.icon, bigIconBitmap);
        contentView.setTextViewText(R.id.title, contentTitle);
        contentView.setTextViewText(R.id.text, contentText);

        // Same per-call formatter and default time zone as the resource variant.
        String time = DateUtil.formatDate(new Date(), new SimpleDateFormat(DEFAULT_TIME_FORMAT));
        contentView.setTextViewText(R.id.time, time);
        return getNotificationInner(context, cls, builder, smallIcon, tickerText, contentView, flags, defaults, intentParams);
    }

    /**
     * getNotification/showNotification内部创建Notification实例的方法
     *
     * @param context
     *            用于构建Notification及PendingIntent的context
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param builder
     *            用于构建Notification的{@link Notification.Builder}
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param contentView
     *            Notification视图
     * @param flags
     *            跳转页面属性
     * @param intentParams
     *            跳转页面(cls)
     */
    private static Notification getNotificationInner(Context context, Class<?> cls, Notification.Builder builder, int smallIcon,
                                             CharSequence tickerText, RemoteViews contentView, int flags, int defaults, Bundle intentParams) {
        Notification notification;

        // The small icon is set on the builder before build, since a notification without one is
        // rejected when posted.
        builder.setSmallIcon(smallIcon);
        notification = builder.build();

        notification.tickerText = tickerText;
        // ONGOING with AUTO_CANCEL: the user cannot swipe it away, but a tap removes it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults = defaults;

        // Blue LED on for 5000 ms; ledOffMS is left unset.
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 5000;

        Intent notificationIntent = new Intent(context, cls);
        // Only the exact SINGLE_TOP value takes this branch. Any other value, including 0, gets
        // CLEAR_TOP plus SINGLE_TOP.
        if (flags == Intent.FLAG_ACTIVITY_SINGLE_TOP) {
            // Here intentParams is never attached, so a bundle passed with SINGLE_TOP is dropped.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TOP alone would recreate cls; adding SINGLE_TOP delivers to the existing
            // instance through onNewIntent instead.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (intentParams != null) {
                // Writes into the caller's bundle, so the same object seen later still carries
                // this flag.
                intentParams.putBoolean(KeyConsts.ACTIVITY_KEY_NEW_INTENT_NEED_RESET, true);
                notificationIntent.putExtras(intentParams);
            }
        }
        notification.contentView = contentView;

        // Request code 0 with FLAG_UPDATE_CURRENT: every notification for the same cls shares one
        // PendingIntent, and the newest extras overwrite earlier ones.
        notification.contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return notification;
    }

    /**
     * getNotification/showNotification内部创建Notification实例的方法
     *
     * @param context
     *            用于构建Notification及PendingIntent的context
     * @param cls
     *            点击Notification时<b>启动</b> or <b>跳转到</b>的Activity class
     * @param builder
     *            用于构建Notification的{@link Notification.Builder}
     * @param smallIcon
     *            Notification图标
     * @param tickerText
     *            Notification生效时在屏幕短短停留的信息
     * @param contentInfo
     *            Notification右方显示的信息， 一般是未读消息的条数
     * @param number
     *            Notification标题右方显示的信息
     * @param flags
     *            跳转页面属性
     * @param defaults
     *            Notification效果
     * @param intentParams
     *            跳转页面(cls)
     */
    private static Notification getNotificationInner(Context context, Class<?> cls, Notification.Builder builder, int smallIcon,
                                             CharSequence tickerText, CharSequence contentInfo, CharSequence number, int flags,
                                             int defaults, Bundle intentParams) {
        Notification notification;

        // contentInfo on the right, number beside the title. The small icon is set on the builder
        // before build, as in the RemoteViews path.
        builder.setSmallIcon(smallIcon).setContentInfo(contentInfo).setSubText(number);
        // Built before ticker and intent are applied, which are set on this instance.
        notification = builder.getNotification();

        notification.tickerText = tickerText;
        // Timestamp taken now, at build time, not when the notification is posted.
        notification.when = System.currentTimeMillis();
        // Same ONGOING and AUTO_CANCEL pairing as the RemoteViews path.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults = defaults;

        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 5000;

        Intent notificationIntent = new Intent(context, cls);
        // Same branching as the RemoteViews path: only the exact SINGLE_TOP value skips the
        // extras.
        if (flags == Intent.FLAG_ACTIVITY_SINGLE_TOP) {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (intentParams != null) {
                // Mutates the caller's bundle as in the RemoteViews path.
                intentParams.putBoolean(KeyConsts.ACTIVITY_KEY_NEW_INTENT_NEED_RESET, true);
                notificationIntent.putExtras(intentParams);
            }
        }
        notification.contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return notification;
    }

    /**
     * 获取 {@link NotificationManager}
     *
     * @param context
     * @return 返回创建的{@link NotificationManager}实例
     */
    private static NotificationManager getNotificationManager(Context context) {
        // Double-checked locking: the unlocked check avoids the lock once the manager is set, and
        // the second check inside stops two threads from both initialising it.
        if (mNotificationManager == null) {
            synchronized (NotificationUtil.class) {
                if (mNotificationManager == null) {
                    // The context is only used for this first lookup; later calls return the
                    // cached manager whatever context they pass.
                    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The id is the hash of the application name, so it stays the same for every
                    // show and cancel in the process. A different name gives a different id.
                    // Assumes a BaseApplication with a non-null name.
                    mNotificationId = ((BaseApplication) context.getApplicationContext()).getName().hashCode();
                }
            }
        }
        return mNotificationManager;
    }
}
