/*
 * Handles the lifecycle work shared by every activity that delegates to it, with the shared state
 * kept in BaseApplication and a static counter. Each instance registers its activity with the
 * application in onCreate and removes it in onDestroy. The onStart and onStop hooks keep a
 * process-wide count of started non-tab activities. When the last one stops, and the stop was not
 * caused by the back key, a rotation or finishing, a notification is shown, the application is
 * marked as in the background, and the handler runs. The back key can instead send the task home
 * through moveTaskToBack. checkUser redirects to the sign-in activity when no valid user is
 * present.
 */
package com.lorrirex.common.app;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.lorrirex.common.core.Action;
import com.lorrirex.common.enums.RuntimeStatus;
import com.lorrirex.common.util.NotificationUtil;
import com.lorrirex.common.util.Util;

/**
 * 类描述：Activity实现者
 */
public class ActivityImpl implements IActivity {
    private static final String TAG = "ActivityImpl";

    //--------------------------------------------------private fields--------------------------------------------------

    private Activity mActivity;
    /**
     * Tab activities are left out of the foreground count and are never made the application's
     * current activity.
     */
    private boolean mIsTabActivity;
    /**
     * When true, the back key is consumed and routed to moveTaskToBack instead of the default back
     * handling.
     */
    private boolean mNeedMoveTaskToBack;
    /**
     * Per-activity opt-in; a notification needs both this and
     * BaseApplication.isNeedNotificationToBack() to be true.
     */
    private boolean mNeedNotificationToBack;
    private boolean mCheckUser = false;
    /**
     * May be null; run after the app goes to the background, from onStop or moveTaskToBack.
     */
    private Action.Void mMoveTaskToBackEventHandler;
    /**
     * Assigned in onCreate, so every other hook needs onCreate to have run first.
     */
    private BaseApplication mApp;
    /**
     * Null or empty means receivers are registered without a permission.
     */
    private String mBroadcastPermission;
    /**
     * Set by the back key and cleared in onResume; while set, onStop shows no notification.
     */
    private boolean mBackKeyPressed = false;
    /**
     * Static, so every instance shares it. Example: A starts (1), A launches B, B starts (2), A
     * stops (1), so no notification; B stops without back (0), so a notification is shown.
     */
    private static int mForegroundActivityCount;

    //--------------------------------------------constructor & factory method--------------------------------------------

    public ActivityImpl(Activity activity, boolean needMoveTaskToBack, boolean needNotificationToBack, boolean checkUser, Action.Void moveTaskToBackEventHandler) {
        mActivity = activity;
        mIsTabActivity = activity instanceof TabActivity;
        mNeedMoveTaskToBack = needMoveTaskToBack;
        mNeedNotificationToBack = needNotificationToBack;
        mCheckUser = checkUser;
        mMoveTaskToBackEventHandler = moveTaskToBackEventHandler;
    }

    //---------------------------------------------------public methods---------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Activity重建时，从保存的状态中得知需要将数据恢复到mApp中
        mApp = (BaseApplication) mActivity.getApplicationContext();
        mApp.addActivity(mActivity);
        mBroadcastPermission = mApp.getBroadcastPermission();
        if (savedInstanceState != null) {
            // Written only by onSaveInstanceState, so it is present only when the system saved
            // this activity's state.
            boolean needRestoreData = savedInstanceState.getBoolean(KeyConsts.ACTIVITY_KEY_NEED_RESTORE_DATA, false);
            if (needRestoreData) {
                mApp.restoreData(mActivity);
            }
        }
        mApp.setDynamicScale(Util.getDynamicScale(mActivity));
        // The result is ignored here; if checkUser redirected, onCreate still returns normally
        // while the activity finishes.
        checkUser();
    }

    @Override
    public void onRestart() {
        // Checks the user again each time the activity comes back from stopped, not only at
        // creation.
        checkUser();
    }

    @Override
    public void onStart() {
        // TabActivity不增加前台窗口计数. An instance rebuilt after a configuration change counts
        // like any other: its old instance was uncounted in onStop.
        // Must stay the exact mirror of the check in onStop, or the count drifts and the
        // background notification fires at the wrong time or never.
        if (!mIsTabActivity) {
            mForegroundActivityCount++;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        // Clears the back flag so that a later stop for another reason, such as the home key, can
        // still notify.
        mBackKeyPressed = false;

        // Tab页不设置为CurrentActivity
        if (!mIsTabActivity) {
            mApp.setCurrentActivity(mActivity);
        }
        // Any resumed activity, tab activities included, marks the application as in the
        // foreground.
        mApp.setBackground(false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Bundle extra = intent.getExtras();
        // getIntent() is replaced only when the sender sets the reset flag; otherwise it keeps the
        // intent that created the activity.
        if (extra != null && extra.getBoolean(KeyConsts.ACTIVITY_KEY_NEW_INTENT_NEED_RESET, false)) {
            mActivity.setIntent(intent);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 标记Activity重建后需要恢复数据
        outState.putBoolean(KeyConsts.ACTIVITY_KEY_NEED_RESTORE_DATA, true);
    }

    @Override
    public void onStop() {
        // TabActivity不减少前台窗口计数. A stop for a configuration change still lowers the count
        // (the rebuilt instance raises it again in onStart) but shows no notification.
        boolean isActivityRecreated = false;
        // isChangingConfigurations exists only from HONEYCOMB; on older versions a rotation is
        // taken as a real stop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            isActivityRecreated = mActivity.isChangingConfigurations();
        }
        if (!mIsTabActivity) {
            mForegroundActivityCount--;

            if (!isActivityRecreated && mApp.isNeedNotificationToBack() && mNeedNotificationToBack) {
                if (!mBackKeyPressed) {
                    if (mForegroundActivityCount == 0) {
                        // Walks up the parent chain. Example: a child inside a finishing
                        // TabActivity counts as finishing, so closing the app shows no
                        // notification.
                        boolean finishing = mActivity.isFinishing();
                        Activity parentActivity = mActivity.getParent();
                        while (!finishing && parentActivity != null) {
                            finishing = parentActivity.isFinishing();
                            parentActivity = parentActivity.getParent();
                        }

                        if (!finishing) {
                            NotificationUtil.showNotification(mActivity);
                            mApp.setBackground(true);
                            if (mMoveTaskToBackEventHandler != null) {
                                mMoveTaskToBackEventHandler.invoke();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        mApp.removeActivity(mActivity);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        // Returning true tells BaseActivity.onKeyDown to skip the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBackKeyPressed = true;
            if (mNeedMoveTaskToBack) {
                Log.d(TAG, "mNeedMoveTaskToBack: "
                        + mNeedMoveTaskToBack);
                // mBackKeyPressed is already true, so the onStop that follows will not show a
                // second notification.
                moveTaskToBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mApp.setDynamicScale(Util.getDynamicScale(mActivity));
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // With a permission, only senders holding it are received; a null handler delivers on the
        // main thread.
        if (Util.isNullOrEmpty(mBroadcastPermission)) {
            return mActivity.getBaseContext().registerReceiver(receiver, filter);
        } else {
            return mActivity.registerReceiver(receiver, filter, mBroadcastPermission, null);
        }
    }

    @Override
    public String getUserId() {
        return mApp.getUserId_2();
    }

    @Override
    public String getUserText() {
        return mApp.getUserText();
    }

    @Override
    public String getUserAccount() {
        return mApp.getUserAccount();
    }

    @Override
    public int getUserType() {
        return mApp.getUserType();
    }

    @Override
    public String getUserDefaultCompanyId() {
        return mApp.getUserDefaultCompanyId();
    }

    @Override
    public String getUserDefaultCompanyName() {
        return mApp.getUserDefaultCompanyName();
    }

    @Override
    public final void moveTaskToBack() {
        Log.d(TAG, "moveTaskToBack");
        // The notification needs both flags, but the background flag is set either way.
        if (mApp.isNeedNotificationToBack() && mNeedNotificationToBack) {
            NotificationUtil.showNotification(mActivity);
        }
        mApp.setBackground(true);
        // Launching the home screen puts this task behind the launcher without finishing any of
        // its activities.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        mActivity.startActivity(intent);
        if (mMoveTaskToBackEventHandler != null) {
            mMoveTaskToBackEventHandler.invoke();
        }
    }

    //--------------------------------------------------private methods--------------------------------------------------

    private boolean checkUser() {
        // A redirect happens when checking is on and either no user id is stored or the runtime
        // status is not NORMAL.
        if (mCheckUser) {
            if (mApp.getUserId_2() == null || mApp.getRuntimeStatus() != RuntimeStatus.NORMAL) {
                @SuppressWarnings("rawtypes") Class signinActivity = mApp.getSignInActivityClass();
                // A null sign-in class with checking on is a setup error and throws instead of
                // silently skipping the redirect.
                if (signinActivity == null) {
                    throw new IllegalArgumentException("Need to check the user, but BaseApplication.getSignInActivityClass() is null");
                }
                // The class comparison keeps the sign-in activity itself from redirecting to
                // itself in a loop.
                if (signinActivity != mActivity.getClass()) {
                    Intent intent = new Intent(mApp, signinActivity);
                    mActivity.startActivity(intent);
                    mActivity.finish();
                    return false;
                }
            }
        }
        return true;
    }
}
