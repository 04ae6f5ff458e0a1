/*
 * Root service whose final onDestroy runs the subclass hooks around the framework teardown. It
 * then disposes the application database, stops the logger and kills its own process.
 */
package com.lorrirex.common.app;

import android.os.Process;

import com.lorrirex.common.log.Logger;

/**
 * 基础服务
 */
public abstract class BaseMainService extends BaseService {

	@Override
	public final void onDestroy() {
		onBeforeDestroy();
		super.onDestroy();
		onAfterDestory();

		((BaseApplication) getApplication()).disposeDatabase();
		Logger.stop();
		// Killing the current process also ends every other component that runs in it.
		Process.killProcess(Process.myPid());
	}

	/**
	 * 销毁之前
	 */
	public void onBeforeDestroy() {
	}

	/**
	 * 销毁之后
	 */
	public void onAfterDestory() {
	}
}
