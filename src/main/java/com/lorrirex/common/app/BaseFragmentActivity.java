/*
 * FragmentActivity base that forwards each lifecycle callback, key handling, configuration changes
 * and receiver registration to an IActivity helper built in onCreate. Subclasses steer that helper
 * through the needMoveTaskToBack, needNotificationToBack and isCheckUser flags, and get the
 * move-to-back event through onMoveTaskToBack. User details are read from the helper, not from the
 * application.
 */
package com.lorrirex.common.app;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.lorrirex.common.core.Action;

/**
 * 基本的FragmentActivity
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    private IActivity mActivityImpl; // 接口IActivity的实现

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three flag methods are called only here, so values they return later are not seen;
        // the Action callback sends the helper's move-to-back event to onMoveTaskToBack.
        mActivityImpl = new ActivityImpl(this,
                needMoveTaskToBack(),
                needNotificationToBack(),
                isCheckUser(),
                new Action().new Void() {
                    @Override
                    public void invoke() {
                        onMoveTaskToBack();
                    }
                });
        // Every forwarding method uses mActivityImpl, so none may run before this point; a
        // registerReceiver call before onCreate would reach a null helper.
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
        // Unlike the other callbacks, the helper writes into outState before the superclass does.
        mActivityImpl.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActivityImpl.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityImpl.onDestroy();
    }

    /**
     * 重写此方法，当返回键后退到后台时，自己进行扩展
     */
    public void onMoveTaskToBack() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The helper sees the key first; true consumes the key, otherwise the default handling
        // runs.
        if (mActivityImpl.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mActivityImpl.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("unchecked")
    protected <T extends BaseApplication> T getBaseApplication() {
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

    /**
     * 获取登录用户的主公司的ID
     */
    public String getUserDefaultCompanyId() {
        return mActivityImpl.getUserDefaultCompanyId();
    }

    /**
     * 获取登录用户的主公司的名称
     */
    public String getUserDefaultCompanyName() {
        return mActivityImpl.getUserDefaultCompanyName();
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Every receiver registered on this activity goes through the helper, which decides how it
        // is registered.
        return mActivityImpl.registerReceiver(receiver, filter);
    }

    protected void moveTaskToBack() {
        mActivityImpl.moveTaskToBack();
    }

    /**
     * Defaults: no user check, no move to back, and notification on moving to the background;
     * subclasses override these before onCreate reads them.
     */
    protected boolean isCheckUser() {
        return false;
    }

    protected boolean needMoveTaskToBack() {
        return false;
    }

    protected boolean needNotificationToBack() {
        return true;
    }


}
