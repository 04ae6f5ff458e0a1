/*
 * Abstract application base that holds process-wide state: the set of live activities and the
 * current one, the signed-in user's fields, a concurrent settings map, runtime and call status,
 * and screenshot data. onCreate installs a default uncaught-exception handler, loads the saved
 * router IP and port into HttpConst, starts Logger, calls onUpgrade when the stored version string
 * differs from the current one, and sets the device token. Shutdown runs through exit, which
 * finishes activities, runs the onBeforeExit hook, releases resources and may kill the process.
 * Uncaught exceptions reach exit either at once or after a toast and a two-second wait. Subclasses
 * supply the name, the icon and the SQLite creator and updater pairs.
 */
package com.lorrirex.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.lorrirex.common.app.qrcode.QRCodeData;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.enums.CallType;
import com.lorrirex.common.enums.DeviceType;
import com.lorrirex.common.enums.RuntimeStatus;
import com.lorrirex.common.file.MPFileManager;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.okhttp.HttpConst;
import com.lorrirex.common.okhttp.OkHttp;
import com.lorrirex.common.sql.DatabaseHelper;
import com.lorrirex.common.sql.SQLiteCreator;
import com.lorrirex.common.sql.SQLiteHelper;
import com.lorrirex.common.sql.SQLiteUpdater;
import com.lorrirex.common.util.FileUtil;
import com.lorrirex.common.util.MobileUtil;
import com.lorrirex.common.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";

    // 等待多久退出
    private static final int WAIT_TIME_BEFORE_UNEXPECTED_QUIT = 2000;
    /**
     * Marker passed as the sole argument of exit after a crash on the main thread; exit compares
     * it case-insensitively and then kills the process even when the main service was stopped.
     */
    private static final String FLAG_UNCAUGHT_EXCEPTION_IN_UI_THREAD = "FLAG_UNCAUGHT_EXCEPTION_IN_UI_THREAD";
    /**
     * Name of the preferences file returned by getBaseSharedPreferences, where onCreate keeps the
     * last seen app version.
     */
    private static final String APP_BASE_SHARED_PREFERENCES = "BaseConfig";

    /**
     * Set through setCurrentActivity and cleared by the no-argument finishAllActivities; volatile,
     * so reads from other threads, such as the crash handling threads, see the latest write.
     */
    private volatile Activity mCurrentActivity = null; // 当前活动

    /**
     * Activities registered through addActivity; a copy-on-write set, so iterating it never fails
     * on concurrent change, and adding the same activity twice keeps one entry.
     */
    private CopyOnWriteArraySet<Activity> mActivitySet = // 活动集合
            new CopyOnWriteArraySet<>();
    /**
     * 配置库的名 不同应用可能会有不同 故
     */
    private String mDbName = null;
    /**
     * Per-user settings keyed by string; ConcurrentHashMap rejects null keys and values, so
     * setUserSetting with either one null throws NullPointerException.
     */
    private ConcurrentHashMap<String, Object> mUserSettingMap = // 用户设置
            new ConcurrentHashMap<String, Object>();

    /**
     * Signed-in user fields, read and written only through the plain accessors below; nothing in
     * this class clears them, not even exit or finishAllActivities.
     */
    private String mUserId; // 用户id
    private String mUserText; // 用户名称
    private String mUserAccount; // 用户账号
    private String mUserPassword; // 用户密码
    private int mUserType; // 用户类型
    private String mUserDefaultCompanyId; // 默认公司id
    private String mUserDefaultCompanyName;// 默认公司名称
    private String mUserDefaultOrgId; // 默认服务站id
    private String mUserDefaultOrgName;// 默认服务站名称

    private volatile RuntimeStatus mRuntimeStatus = RuntimeStatus.NORMAL; // 运行时状态
    private CallType mCallType = CallType.IDLE; // 通话状态

    private Bitmap mScreenshot; // 快照
    private String mScreenshotPath; // 快照路径
    private String mScreenshotDirPath; // 快照目录路径
    private float mDynamicScale; // 动态比例
    private volatile Class<?> mStackTopClass; // 任务栈顶部

    private volatile boolean mIsBackground = false; // 是否在后台运行
    private boolean mNeedNotificationToBack = false; // 到后台时是否需要通知（notify）
    private BaseBroadcastReceiver mNetworkChangeReceiver;// 网络状态广播接收器
    /**
     * Latch set by showUncaughtMessage, so a second uncaught exception does not start another
     * toast and exit sequence.
     */
    private volatile boolean mShowUncaughtMessage = false; // 是否显示（未捕获异常）已显示

    /**
     * Latch that lets exit run its body once; every later call returns at once.
     */
    private volatile boolean mCalledExit = false; // 退出方法是否被调用
    /**
     * Looper of the toast thread started by showUncaughtMessage; the timer thread quits it before
     * calling exit, which ends that thread's loop.
     */
    private Looper mLooper;

    /**
     * 初始化https证书
     */
    protected void initHttpsCertificates(Context context, String[] certificates) {
        // One stream per asset name, in the same order; an asset that fails to open is logged with
        // its own name as the tag and leaves a null slot in the array handed to
        // OkHttp.setCertificates.
        InputStream[] inputStreams = new InputStream[certificates.length];
        for (int i = 0; i < certificates.length; i++) {
            try {
                inputStreams[i] = context.getAssets().open(certificates[i]);
            } catch (IOException e) {
                Log.e(certificates[i], "打开证书文件出错");
                e.printStackTrace();
            }
        }
        OkHttp.setCertificates(inputStreams);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed first, so a failure in the rest of onCreate already goes through
        // uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this::uncaughtException);
        SharedPreferences sharedPreferences = getSharedPreferences(Consts.SP_LOGIN, MODE_PRIVATE);
        // A router IP and port saved in the login preferences override HttpConst's values; with
        // nothing saved, the current value is read and set back unchanged.
        String ip = sharedPreferences.getString("RouterIp", HttpConst.getIP());
        HttpConst.setIp(ip);
        String port = sharedPreferences.getString("RouterPort", HttpConst.getPort());
        HttpConst.setPort(port);

        Logger.start(this, "Application.Logger");

        SharedPreferences baseSharedPreferences = getBaseSharedPreferences();
        // With no stored version the empty default is compared, so a first launch normally also
        // reaches onUpgrade.
        String lastVersion = baseSharedPreferences.getString(KeyConsts.SP_KEY_VERSION, "");
        String currVersion = Util.getApplicationVersion(this);
        if (!currVersion.equals(lastVersion)) {
            onUpgrade(lastVersion, currVersion);
            SharedPreferences.Editor editor = baseSharedPreferences.edit();
            editor.putString(KeyConsts.SP_KEY_VERSION, currVersion);
            // commit writes synchronously and runs only after onUpgrade returns, so an exception
            // in onUpgrade leaves the old version stored and the upgrade runs again on the next
            // start.
            editor.commit();
        }

        // 设置DeviceToken
        DataManager.getInstance().setDeviceToken(
                MobileUtil.getDeviceId(this));
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // A null or empty permission registers the receiver with no sender permission; otherwise
        // only senders holding that permission reach it, and the null handler keeps delivery on
        // the main thread.
        String permission = getBroadcastPermission();
        if (Util.isNullOrEmpty(permission)) {
            return super.registerReceiver(receiver, filter);
        }
        return super.registerReceiver(receiver, filter, permission, null);
    }

    /**
     * 获取设备类型
     */
    public DeviceType getDeviceType() {
        // 通过屏幕大小判断是否是平板
        int screenLayout = getResources().getConfiguration().screenLayout;
        // Masks the size bits of screenLayout; LARGE and XLARGE both count as tablets, so a
        // SIZE_NORMAL screen yields Android_Phone.
        boolean isTablet = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        DeviceType result = isTablet ? DeviceType.Android_Pad
                : DeviceType.Android_Phone;
        Log.i(TAG, "getDeviceType: " + result.getName());
        return result;
    }

    // 获取应用类型
    public int getAppType() {
        return -1;
    }

    // 获取应用名称
    public abstract String getName();

    // 获取应用图标
    public abstract int getIcon();

    // 获取导航栏背景色
    public int getNavigationBackgroundColor() {
        return Color.WHITE;
    }

    // 获取管理应用本地数据库的生成类
    public abstract SQLiteCreator getMPSQLiteCreator();

    public abstract SQLiteUpdater getMPSQLiteUpdater();

    public String getDbName() {
        return mDbName;
    }

    public void setDbName(String name) {
        this.mDbName = name;
    }

    // 获取服务器的数据库的sql生成类
    public abstract SQLiteCreator getSQLiteCreator();

    // 获取服务器的数据库的sqlUpdate生成类
    public abstract SQLiteUpdater getSQLiteUpdater();

    /**
     * Null by default, which makes registerReceiver register without a permission.
     */
    public String getBroadcastPermission() {
        return null;
    }

    // 获取存储应用基础信息的文件
    public SharedPreferences getBaseSharedPreferences() {
        return getSharedPreferences(APP_BASE_SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
    }

    // 获取当前活动
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    // 设置当前活动
    public void setCurrentActivity(Activity currentActivity) {
        this.mCurrentActivity = currentActivity;
    }

    public Class<?> getStackTopClass() {
        return mStackTopClass;
    }

    public void setStackTopClass(Class<?> pStackTopClass) {
        this.mStackTopClass = pStackTopClass;
    }

    // 获取登录活动
    public Class<? extends Activity> getSignInActivityClass() {
        return null;
    }

    // 获取主活动
    public Class<?> getMainActivityClass() {
        return null;
    }

    /**
     * Null is ignored, and adding an activity that is already in the set has no effect.
     */
    public void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        mActivitySet.add(activity);
    }

    /**
     * Returns false for null or for an activity that was not registered.
     */
    public boolean removeActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        return mActivitySet.remove(activity);
    }

    /**
     * Unregisters and finishes each registered activity, then clears the current activity.
     */
    public final void finishAllActivities() {
        List<Activity> activitys;
        synchronized (mActivitySet) {
            // Takes a snapshot, so the removeActivity calls in the loop do not change the list
            // being iterated.
            activitys = new ArrayList<>(mActivitySet);
        }

        for (Activity activity : activitys) {
            removeActivity(activity);
            activity.finish();
        }
        mCurrentActivity = null;
    }

    //入参为指定跳过的Activity
    public final void finishAllActivities(Activity... skipActivities) {
        // Same as the no-argument version, but leaves the given activities running and registered,
        // and does not clear mCurrentActivity; a null or empty skip list finishes everything. A
        // call with no arguments resolves to the no-argument overload instead of this one.
        List<Activity> activitys;
        synchronized (mActivitySet) {
            activitys = new ArrayList<>(mActivitySet);
        }

        if (skipActivities != null && skipActivities.length > 0) {
            for (Activity skipActivity : skipActivities) {
                // List.remove(Object) drops the first equal entry; a skip entry that is not in the
                // list is ignored.
                activitys.remove(skipActivity);
            }
        }

        for (Activity activity : activitys) {
            removeActivity(activity);
            activity.finish();
        }
    }

    /**
     * Read by BaseBroadcastReceiver.checkUser and BaseFragment.getUserId; a null or empty id
     * counts as no signed-in user in that check.
     */
    public String getUserId_2() {
        return mUserId;
    }

    public void setUserId(String p) {
        mUserId = p;
    }

    public String getUserText() {
        return mUserText;
    }

    public void setUserText(String p) {
        mUserText = p;
    }

    public String getUserAccount() {
        return mUserAccount;
    }

    public void setUserAccount(String p) {
        mUserAccount = p;
    }

    public String getUserPassword() {
        return mUserPassword;
    }

    public void setUserPassword(String p) {
        mUserPassword = p;
    }

    public int getUserType() {
        return mUserType;
    }

    public void setUserType(int p) {
        mUserType = p;
    }

    public String getUserDefaultCompanyId() {
        return mUserDefaultCompanyId;
    }

    public void setUserDefaultCompanyId(String p) {
        mUserDefaultCompanyId = p;
    }

    public String getUserDefaultCompanyName() {
        return mUserDefaultCompanyName;
    }

    public void setUserDefaultCompanyName(String p) {
        mUserDefaultCompanyName = p;
    }

    public String getUserDefaultOrgId() {
        return mUserDefaultOrgId;
    }

    public void setUserDefaultOrgId(String p) {
        mUserDefaultOrgId = p;
    }

    public String getUserDefaultOrgName() {
        return mUserDefaultOrgName;
    }

    public void setUserDefaultOrgName(String p) {
        mUserDefaultOrgName = p;
    }

    @SuppressWarnings("unchecked")
    public <T> T getUserSetting(String key) {
        // Unchecked cast to the type the caller expects, so a wrong type fails with
        // ClassCastException only where the result is used; a missing key gives null and a null
        // key throws NullPointerException.
        return (T) mUserSettingMap.get(key);
    }

    public void setUserSetting(String key, Object setting) {
        mUserSettingMap.put(key, setting);
    }

    public CallType getCallType() {
        return mCallType;
    }

    public void setCallType(CallType callType) {
        this.mCallType = callType;
    }

    public RuntimeStatus getRuntimeStatus() {
        return mRuntimeStatus;
    }

    public void setRuntimeStatus(RuntimeStatus runtimeStatus) {
        this.mRuntimeStatus = runtimeStatus;
    }

    public void restoreData(Activity activity) {
    }

    public Bitmap getScreenshot() {
        return mScreenshot;
    }

    public void setScreenshot(Bitmap screenshot) {
        this.mScreenshot = screenshot;
    }

    public String getScreenshotPath() {
        return mScreenshotPath;
    }

    public void setScreenshotPath(String pScreenshotPath) {
        this.mScreenshotPath = pScreenshotPath;
    }

    public String getScreenshotDirPath() {
        // Returns null when FileUtil.checkSDCard reports false; otherwise it uses the path already
        // set or builds one, creates the directory if it is missing, and caches the path.
        if (!FileUtil.checkSDCard()) {
            return null;
        }
        String dirPath = mScreenshotDirPath;
        if (Util.isNullOrEmpty(dirPath)) {
            // Builds <app external storage dir>/user/<account>/screenshot; with no account set
            // that segment reads "null". The path is cached, so a later change of account keeps
            // the old directory until setScreenshotDirPath replaces it.
            dirPath = FileUtil.getAppExternalStorageDirectory(this)
                    + File.separator + "user" + File.separator
                    + getUserAccount() + File.separator + "screenshot";
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mScreenshotDirPath = dirPath;
        return mScreenshotDirPath;
    }

    public void setScreenshotDirPath(String screenshotDirPath) {
        this.mScreenshotDirPath = screenshotDirPath;
    }

    public float getDynamicScale() {
        return mDynamicScale;
    }

    public void setDynamicScale(float dynamicScale) {
        this.mDynamicScale = dynamicScale;
    }

    public boolean isBackground() {
        return mIsBackground;
    }

    public void setBackground(boolean isBackground) {
        this.mIsBackground = isBackground;
    }

    public boolean isNeedNotificationToBack() {
        return mNeedNotificationToBack;
    }

    public void setNeedNotificationToBack(boolean pNeedNotificationToBack) {
        this.mNeedNotificationToBack = pNeedNotificationToBack;
    }

    public Class<? extends BaseMainService> getMainServiceClass() {
        return null;
    }

    protected <T> void onBeforeExit(T arg) {
        // 子类根据需求重写
    }

    // 退出时被调用，可自定义参数，如isUiThread、isOutOfMemory、exception
    protected void onBeforeExit(Object... args) {
        // 子类根据需求重写
    }

    /**
     * Order: finish activities, run onBeforeExit, recycle the screenshot, stop file tasks when a
     * server SQLite creator exists, and stop the main service. Then, if the call came from a
     * main-thread crash or no service was stopped, it disposes the database, stops Logger and
     * kills the process. An exception in the first two steps is logged and the rest still runs.
     */
    public final void exit(Object... args) {
        if (mCalledExit) {
            return;
        }
        mCalledExit = true;
        try {
            finishAllActivities();
        } catch (Exception e) {
            Logger.e(TAG, "Failed to finish all activities.", e);
        }

        try {
            // args is an Object[], which matches the varargs overload as the more specific one, so
            // the generic single-argument hook is not called from here.
            onBeforeExit(args);
        } catch (Exception e) {
            Logger.e(TAG, "onBeforeExit error.", e);
        }

        Bitmap screenshot = getScreenshot();
        if (screenshot != null) {
            screenshot.recycle();
        }

        setScreenshot(null);
        // Uses the same server-creator check as disposeDatabase.
        if (getSQLiteCreator() != null) {
            MPFileManager.getInstance(this).stopAllTask();
        }

        // Stays false when getMainServiceClass returns null, and that alone makes exit kill the
        // process below.
        boolean isStopService = false;
        Class<? extends BaseMainService> serviceCls = getMainServiceClass();
        if (serviceCls != null) {
            // stopService returns true only when a running service was stopped; if the service was
            // not running, the result is false and the process is killed below.
            isStopService = stopService(new Intent(this, serviceCls));
        }

        // Example: exit(FLAG_UNCAUGHT_EXCEPTION_IN_UI_THREAD) kills the process even after it
        // stops a running service, while exit() that stopped a service returns with the process
        // still alive.
        if ((args != null
                && args.length == 1
                && args[0] instanceof String
                && FLAG_UNCAUGHT_EXCEPTION_IN_UI_THREAD
                .equalsIgnoreCase((String) args[0]))
                || !isStopService) {
            disposeDatabase();
            Logger.stop();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public SQLiteHelper getSQLiteHelper() {
        return DatabaseHelper.getInstance(this);
    }

    // 释放数据库（SQLiteHelper）资源
    public void disposeDatabase() {
        // DatabaseHelper is touched only when a server SQLite creator is supplied.
        if (getSQLiteCreator() != null) {
            SQLiteHelper dbHelper = getSQLiteHelper();
            if (dbHelper != null) {
                dbHelper.dispose();
            }
        }
    }

    // 获取默认控制台错误信息
    protected String getUncaughtMessage() {
        // 子类根据实际需求，自行重写
        return null;
    }

    // 获取默认OutOfMemory时的控制台错误信息
    protected String getOutOfMemoryMessage() {
        // 子类根据实际需求，自行重写
        return null;
    }

    // 未捕获异常时被触发该方法
    private void uncaughtException(Thread thread, Throwable exception) {
        // Runs on the crashing thread: it logs the thread name and the stack trace, then passes
        // two flags to showUncaughtMessage.
        String msg = "Thread name is : " + thread.getName();
        Logger.e(TAG, msg, exception);
        // The crash is on the main thread when the thread matches the main looper's thread.
        boolean isUiThread = thread == Looper.getMainLooper().getThread();
        boolean isOutOfMemory = exception instanceof OutOfMemoryError;
        showUncaughtMessage(isUiThread, isOutOfMemory);
    }

    // 显示UncaughtException时的默认信息
    private void showUncaughtMessage(final boolean isUiThread,
                                     boolean isOutOfMemory) {
        // Only the first uncaught exception is handled; later ones return here.
        if (mShowUncaughtMessage) {
            return;
        }
        mShowUncaughtMessage = true;

        String message = getUncaughtMessage();
        // With no message to show, exit runs at once on the crashing thread, with no toast and no
        // delay.
        if (message == null) {
            // getUncaughtMessage方法未被重写时，不需要延时退出
            exit(isUiThread ? FLAG_UNCAUGHT_EXCEPTION_IN_UI_THREAD : null);
            return;
        }

        // An OutOfMemoryError switches to getOutOfMemoryMessage when that returns non-null; it is
        // checked only when a general message exists.
        if (isOutOfMemory) {
            String outOfMemoryMessage = getOutOfMemoryMessage();
            if (outOfMemoryMessage != null) {
                message = outOfMemoryMessage;
            }
        }

        final String msg = message;
        // Timer thread: it waits WAIT_TIME_BEFORE_UNEXPECTED_QUIT (2000 ms) while the toast shows,
        // quits the toast thread's looper, then calls exit; an interrupt only ends the wait early.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(WAIT_TIME_BEFORE_UNEXPECTED_QUIT);
                } catch (InterruptedException e) {
                }
                if (mLooper != null) {
                    try {
                        mLooper.quit();
                    } catch (Exception e) {
                    }
                    mLooper = null;
                }
                exit(isUiThread ? FLAG_UNCAUGHT_EXCEPTION_IN_UI_THREAD : null);
            }
        }.start();

        // Toast thread: a Toast needs a Looper on the thread that shows it, and the crashing
        // thread may be the main thread, so this thread prepares its own Looper, publishes it in
        // mLooper and loops until the timer thread quits it.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                mLooper = Looper.myLooper();
                Toast toast = Toast.makeText(getApplicationContext(), msg,
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Looper.loop();
            }
        }.start();

    }

    /**
     * Called from onCreate when the stored version differs from the current one; empty here.
     */
    protected void onUpgrade(String oldVersion, String currVersion) {

    }

    public void onQRCodeScanned(boolean isSuccessed, int description,
                                String[] parameters) {

    }

    public void onQRCodeScanned(boolean isSuccessed, QRCodeData qRCode) {

    }

    //注册一个网络监听的广播
    private void registerNetworkReceiver() {
        // checkUser is overridden to return true, so the base onReceive never blanks the action
        // for a signed-out user.
        mNetworkChangeReceiver = new BaseBroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                ConnectivityManager.CONNECTIVITY_ACTION
                        .equalsIgnoreCase(intent.getAction());
            }

            @Override
            protected boolean checkUser(Context context, Intent intent) {
                return true;
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Goes through the overridden registerReceiver, so any broadcast permission applies here
        // too.
        registerReceiver(mNetworkChangeReceiver, filter);
    }

    //取消注册在网络监听的广播
    private void unregisterNetworkReceiver() {
        if (mNetworkChangeReceiver != null) {
            // Clearing the field makes a second call do nothing.
            unregisterReceiver(mNetworkChangeReceiver);
            mNetworkChangeReceiver = null;
        }
    }

}
