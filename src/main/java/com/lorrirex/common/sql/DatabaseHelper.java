package com.lorrirex.common.sql;

import android.content.Context;

import com.lorrirex.common.app.BaseApplication;

/**
 * Process-wide helper of the server database; creator and updater come from the BaseApplication
 * (getSQLiteCreator/getSQLiteUpdater).
 */
public class DatabaseHelper extends SQLiteHelper {

	private static volatile DatabaseHelper mSingleton;

	public static synchronized DatabaseHelper getInstance(Context ctx) {
		if (mSingleton == null) {
			mSingleton = new DatabaseHelper(ctx);
		}
		return mSingleton;
	}

	private DatabaseHelper(Context context) {
		super(context, null, ((BaseApplication) context.getApplicationContext()).getSQLiteCreator(),
				((BaseApplication) context.getApplicationContext()).getSQLiteUpdater());
	}

	@Override
	public synchronized void dispose() {
		super.dispose();
		// 下次 getInstance 重新打开
		mSingleton = null;
	}
}
