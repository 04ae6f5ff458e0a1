/*
 * Service base that registers each receiver under the application's broadcast permission when one
 * is set, and plainly when none is.
 */
package com.lorrirex.common.app;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorrirex.common.util.Util;

/**
 * 基础Service
 */
public abstract class BaseService extends Service {

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		String broadcastPermission = ((BaseApplication) getApplication()).getBroadcastPermission();
		// Null or empty means no permission; otherwise only senders holding that permission reach
		// the receiver, and a null scheduler delivers on the main thread.
		if (Util.isNullOrEmpty(broadcastPermission)) {
			return super.registerReceiver(receiver, filter);
		} else {
			return super.registerReceiver(receiver, filter, broadcastPermission, null);
		}
	}
}
