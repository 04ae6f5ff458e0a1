/*
 * Marks database schema version 1 and changes nothing in onUpgrade, only returning 1.
 * DatabaseUpdater002 chains onto it by passing a new instance to its superclass constructor.
 */
package com.lorrirex.common.file.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorrirex.common.sql.SQLiteUpdater;

public class DatabaseUpdater001 extends SQLiteUpdater
{
    public DatabaseUpdater001(Context context)
    {
        super(context);
    }

    @Override
    public int onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        return getVersion();
    }

    @Override
    public int getVersion()
    {
        return 1;
    }
}
