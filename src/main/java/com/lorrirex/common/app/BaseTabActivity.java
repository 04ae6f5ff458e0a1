/*
 * TabActivity base that forwards lifecycle steps and receiver registration to an IActivity
 * delegate made in onCreate. Unlike the list and preference bases, it passes false for both
 * back-related flags and no callback. It does not override onKeyDown, so keys reach TabActivity
 * directly. Only isCheckUser can be tuned by subclasses.
 */
package com.lorrirex.common.app;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 基础TabActivity
 */
public class BaseTabActivity extends TabActivity {

	/**
	 * Built in onCreate; calls to the getters before then would fail on a null reference.
	 */
	private IActivity mActivityImpl;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// The back flags are fixed at false here and the callback is null, so the delegate gets no
		// way to notify this class.
		mActivityImpl = new ActivityImpl(this, false, false, isCheckUser(), null);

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
		// The delegate handles the bundle first; the framework's own save follows.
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
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mActivityImpl.onConfigurationChanged(newConfig);
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Receivers registered from this tab host are handed to the delegate instead of the
		// framework.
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

	protected boolean isCheckUser() {
		return false;
	}
}
