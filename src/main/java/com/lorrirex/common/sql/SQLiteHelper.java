/*
 * Adapts SQLiteOpenHelper to separate creator and updater objects. The creator fixes the name and
 * version and builds the tables; the updater handles version changes.
 */
package com.lorrirex.common.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper over a creator and an updater; like MPSQLiteHelper, close() keeps the shared
 * database open and dispose() closes it.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private final SQLiteCreator mCreator;

	private final SQLiteUpdater mUpdater;

	public SQLiteHelper(Context context, SQLiteDatabase.CursorFactory factory, SQLiteCreator creator, SQLiteUpdater updater) {
		// Passing the application context keeps the helper from holding on to an Activity.
		super(context.getApplicationContext(), creator.getName(), factory, creator.getVersion());
		mCreator = creator;
		mUpdater = updater;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		mCreator.create(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// With no updater, an upgrade leaves the tables as they were, while the stored version
		// still moves up.
		if (mUpdater != null) {
			mUpdater.update(db, oldVersion, newVersion);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (mUpdater == null) {
			// Without an updater the base behaviour applies, which throws on a downgrade.
			super.onDowngrade(db, oldVersion, newVersion);
		} else {
			mUpdater.downgrade(db, oldVersion, newVersion);
		}
	}

	@Override
	public synchronized void close() {
		// 共享数据库不关闭, 由 dispose() 关闭
	}

	public synchronized void dispose() {
		super.close();
	}
}
