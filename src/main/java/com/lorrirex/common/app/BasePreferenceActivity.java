/*
 * Abstract PreferenceActivity base built the same way as the list base: an IActivity delegate is
 * created in onCreate from three overridable flags and a callback. Each lifecycle step, key press
 * and receiver registration then passes through it, framework first and delegate second. Saving
 * state is the exception, with the delegate first. The user getters simply read from the delegate.
 */
package com.lorrirex.common.app;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.lorrirex.common.core.Action;

/**
 * 基础PreferenceActivity
 */
public abstract class BasePreferenceActivity extends PreferenceActivity {

	/**
	 * Null until onCreate; any getter or lifecycle call that arrives earlier would fail on it.
	 */
	private IActivity mActivityImpl;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// The flag hooks are called here, once, so changing their results later has no effect on
		// this instance.
		mActivityImpl = new ActivityImpl(this, needMoveTaskToBack(), needNotificationToBack(),
				isCheckUser(), new Action().new Void() {

					@Override
					public void invoke() {
						onMoveTaskToBack();
					}

				});
		mActivityImpl.onCreate(bundle);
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
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);

		mActivityImpl.onRestoreInstanceState(bundle);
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
	protected void onSaveInstanceState(Bundle bundle) {
		// Runs before the framework saves, giving the delegate the first look at the bundle.
		mActivityImpl.onSaveInstanceState(bundle);

		super.onSaveInstanceState(bundle);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The framework's onKeyDown runs only when the delegate returns false for this key.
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

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Routing through the delegate means subclasses calling registerReceiver get whatever
		// filtering or permission the delegate applies.
		return mActivityImpl.registerReceiver(receiver, filter);
	}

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

	public String getUserDefaultCompanyId() {
		return mActivityImpl.getUserDefaultCompanyId();
	}

	public String getUserDefaultCompanyName() {
		return mActivityImpl.getUserDefaultCompanyName();
	}

	/**
	 * Protected no-argument method, distinct from the framework's moveTaskToBack(boolean); it asks
	 * the delegate to do the move.
	 */
	protected void moveTaskToBack() {
		mActivityImpl.moveTaskToBack();
	}

	public void onMoveTaskToBack() {
	}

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
