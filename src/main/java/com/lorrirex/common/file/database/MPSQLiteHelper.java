/*
 * Adapts SQLiteOpenHelper to pluggable SQLiteCreator and SQLiteUpdater objects. The creator
 * supplies the database name, target version and schema, and upgrades are passed to the updater
 * when one is given. Closing is split between close and dispose, with a version constant deciding
 * whether close does anything.
 */
package com.lorrirex.common.file.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.lorrirex.common.sql.SQLiteCreator;
import com.lorrirex.common.sql.SQLiteUpdater;

public class MPSQLiteHelper extends SQLiteOpenHelper
{
    private final SQLiteCreator mCreator;

    private final SQLiteUpdater mUpdater;

    /**
     * No SDK_INT can reach Integer.MAX_VALUE, so the check in close never passes.
     */
    public static final int MIN_ANDROID_VERSION_SUPPORT_WRITE_AHEAD_LOGGING = Integer.MAX_VALUE;

    public MPSQLiteHelper(Context context, SQLiteDatabase.CursorFactory factory, SQLiteCreator creator, SQLiteUpdater updater)
    {
        super(context.getApplicationContext(), creator.getName(), factory, creator.getVersion());

        mCreator = creator;
        mUpdater = updater;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        mCreator.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // With a null updater, a version increase changes no tables.
        if (mUpdater != null) {
            mUpdater.update(db, oldVersion, newVersion);
        }
    }

    @Override
    public synchronized void close()
    {
        // Keeps the shared database open; dispose() closes it for real
        if (Build.VERSION.SDK_INT >= MIN_ANDROID_VERSION_SUPPORT_WRITE_AHEAD_LOGGING) {
            super.close();
        }
    }

    public synchronized void dispose()
    {
        super.close();
    }
}
