/*
 * Forwards each Activity lifecycle callback, key event and receiver registration to an
 * ActivityImpl created in onCreate. The needMoveTaskToBack, needNotificationToBack and isCheckUser
 * hooks are read once, when that helper is built. The helper's background handler calls back into
 * onMoveTaskToBack. Subclasses read user data through the helper, which takes it from the
 * application.
 */
package com.lorrirex.common.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lorrirex.common.core.Action;

/**
 * 类描述：Activity基类，将所有需要增强的Activity继承此类
 */

public abstract class BaseActivity extends Activity {

    //--------------------------------------------------private fields--------------------------------------------------

    private IActivity mActivityImpl;

    //------------------------------------------override methods of Activity------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three hook methods are called here only once, so an override must return its final
        // answer by the time onCreate runs. Action.Void is an inner class, so a new Action
        // instance is built just to host it.
        mActivityImpl = new ActivityImpl(this, needMoveTaskToBack(), needNotificationToBack(), isCheckUser(), new Action().new Void() {
            @Override
            public void invoke() {
                onMoveTaskToBack();
            }
        });
        mActivityImpl.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mActivityImpl.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActivityImpl.onStart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mActivityImpl.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityImpl.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mActivityImpl.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityImpl.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the restore flag into outState before super saves into the same bundle; the
        // rebuilt instance's onCreate reads the flag and restores application data.
        mActivityImpl.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs after super so the counter and notification logic see the activity already stopped.
        mActivityImpl.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityImpl.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the helper consumes the key (back with needMoveTaskToBack on), super.onKeyDown is
        // skipped, so the default back handling does not run.
        return mActivityImpl.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mActivityImpl.onConfigurationChanged(newConfig);
    }

    /**
     * 在非activity中使用该方法时请注意注销
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Every registration from this activity or its subclasses goes through the helper's
        // permission choice.
        return mActivityImpl.registerReceiver(receiver, filter);
    }

    //-------------------------------------public methods / protected methods-------------------------------------

    @SuppressWarnings("unchecked")
    protected <T extends BaseApplication> T getBaseApplication() {
        // Unchecked cast: if T is not the real application class, a ClassCastException is thrown
        // where the result is used.
        return (T) getApplication();
    }

    protected String getUserId_2() {
        return mActivityImpl.getUserId();
    }

    protected String getUserText() {
        return mActivityImpl.getUserText();
    }

    protected String getUserAccount() {
        return mActivityImpl.getUserAccount();
    }

    protected int getUserType() {
        return mActivityImpl.getUserType();
    }

    public String getUserDefaultCompanyId() {
        return mActivityImpl.getUserDefaultCompanyId();
    }

    public String getUserDefaultCompanyName() {
        return mActivityImpl.getUserDefaultCompanyName();
    }

    //--------------------------------------------------protected methods--------------------------------------------------

    /**
     * @return 默认false，即按Back键时不触发BaseActivity的moveTaskToBack
     */
    protected boolean needMoveTaskToBack() {
        // Read only once, in onCreate.
        return false;
    }

    /**
     * @return 默认true，即进入后台时默认显示通知
     */
    protected boolean needNotificationToBack() {
        // Read only once, in onCreate.
        return true;
    }

    /**
     * @return 默认false，即为不需要子类覆写此方法（即默认不检查用户）
     */
    protected boolean isCheckUser() {
        // Read only once, in onCreate; returning true requires the application to provide a
        // sign-in activity class.
        return false;
    }

    /**
     * 回到桌面，将当前任务移至后台
     */
    protected void moveTaskToBack() {
        // Delegates so the notification, background flag and onMoveTaskToBack callback stay in
        // step with the onStop path.
        mActivityImpl.moveTaskToBack();
    }

    /**
     * Empty hook, run after the app goes to the background, either from moveTaskToBack or when the
     * last started activity stops.
     */
    protected void onMoveTaskToBack() {
    }
}
