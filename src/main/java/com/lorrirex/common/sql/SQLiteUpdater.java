/*
 * Chains schema updaters, each of which links back to the updater for the previous version. update
 * recurses back to the oldest updater still newer than the old version, then applies onUpgrade
 * steps forward from there. Each step's returned version feeds the next. downgrade runs in
 * reverse: the newest updater steps down first, then hands the result back along the chain.
 */
package com.lorrirex.common.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public abstract class SQLiteUpdater {
	private SQLiteUpdater mPrevUpdater = null;
	private Context mContext;
	
	/** 初始版本执行者 */
	protected SQLiteUpdater(final Context context) {
		mContext = context;
	}
	
	/**
	 * 升级执行者
	 * @param prevUpdater 之前版本执行者
	 */
	protected SQLiteUpdater(final SQLiteUpdater prevUpdater) {
		mPrevUpdater = prevUpdater;
		mContext = prevUpdater.getContext();
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public void setPrevUpdater(final SQLiteUpdater prevUpdater) {
        mPrevUpdater = prevUpdater;
    }
	
	public abstract int getVersion();
	
	/**
	 * Example with updater v3 whose previous updater is v2. Calling update(db, 1, 3) on v3 sees 2
	 * > 1, so v2 runs onUpgrade(db, 1, 3) first. If that returns 2, v3 then runs onUpgrade(db, 2,
	 * 3). Equal versions return unchanged, and an old version above the new one throws.
	 */
	public int update(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		if (oldVersion > newVersion)
			throw new IllegalArgumentException("'oldVersion' is greater than 'newVersion'.");
		
		if (oldVersion == newVersion)
			return newVersion;
		
		int upgradedVersion = oldVersion;
		
		// A previous updater whose version is not above oldVersion is skipped, along with
		// everything before it.
		if (mPrevUpdater != null && mPrevUpdater.getVersion() > oldVersion)
			upgradedVersion = mPrevUpdater.update(db, oldVersion, newVersion);
		
		return onUpgrade(db, upgradedVersion, newVersion);
	}
	
	public int downgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		if (oldVersion < newVersion)
			throw new IllegalArgumentException("'oldVersion' is less than 'newVersion'.");
		
		if (oldVersion == newVersion)
			return oldVersion;
		
		// The own step runs before the previous updater's, which is the reverse of the upgrade
		// order.
		int downgradedVersion = onDowngrade(db, oldVersion, newVersion);
		
		if (mPrevUpdater != null && mPrevUpdater.getVersion() > newVersion)
			downgradedVersion = mPrevUpdater.downgrade(db, downgradedVersion, newVersion);
		
		return downgradedVersion;
	}
	
	/**
	 * 数据库升级
	 * @param db 数据库
	 * @param oldVersion 老版本
	 * @param newVersion 新版本
	 * @return 升级后返回升级的版本
	 * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
	 */
	public abstract int onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	
	/**
	 * 数据库降级
	 * @param db 数据库
	 * @param oldVersion 老版本
	 * @param newVersion 新版本
	 * @return 降级后返回降级的版本
	 * @see SQLiteOpenHelper#onDowngrade(SQLiteDatabase, int, int)
	 */
	public int onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// By default any real downgrade throws, so a subclass must override this to allow one.
		throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
	}
}
