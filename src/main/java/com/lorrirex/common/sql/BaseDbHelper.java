/*
 * Wraps the SQLiteOpenHelper supplied by BaseApplication and checks every access against the
 * database name captured at construction. getDbHelper, getWritableDatabase and getReadableDatabase
 * first re-read the application's current database name. If it differs, ignoring case, they throw
 * DatabaseChangedException instead of returning a helper for another database file.
 */
package com.lorrirex.common.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.util.Util;

/**
 * 数据库操作类
 */
public abstract class BaseDbHelper
{
	private final BaseApplication mApp;
	private final SQLiteOpenHelper mDbHelper;
	private final String mDbName;
	
	/**
	 * The database name is read once here and kept for the object's lifetime. An empty or null
	 * name fails at once with DatabaseChangedException.
	 */
	public BaseDbHelper(final Context context)
	{
		mApp = (BaseApplication)context.getApplicationContext();
		
		String dbName = mApp.getDbName();
		if (Util.isNullOrEmpty(dbName))
			throwException("The database name is null or empty.");
		
		mDbName = dbName;
		mDbHelper = mApp.getSQLiteHelper();
	}
	
	public Context getContext()
	{
		return mApp;
	}
	
	public SQLiteOpenHelper getDbHelper()
	{
		check();
		return mDbHelper;
	}
	
	public SQLiteDatabase getWritableDatabase()
	{
		check();
		return mDbHelper.getWritableDatabase();
	}
	
	public SQLiteDatabase getReadableDatabase()
	{
		check();
		return mDbHelper.getReadableDatabase();
	}
	
	/**
	 * Runs no name check, so it works even after the database has changed. A close failure is
	 * logged and swallowed.
	 */
	public void close()
	{
		try
		{
			mDbHelper.close();
		}
		catch (final Exception e)
		{
			Logger.e(getClass().getName(), "Failed to close.", e);
		}
	}
	
	private void check()
	{
		String newDbName = mApp.getDbName();
		// The comparison ignores case, so "Main.db" and "main.db" count as the same database.
		if (!Util.equalsIgnoreCase(mDbName, newDbName))
		{
			throwException("The database changed, old db name: " + mDbName + ", new db name: " + newDbName);
		}
	}
	
	/**
	 * Both the empty-name case and the changed-name case end here as the same unchecked exception
	 * type.
	 */
	private void throwException(String message)
	{
		throw new DatabaseChangedException(message);
	}
}
