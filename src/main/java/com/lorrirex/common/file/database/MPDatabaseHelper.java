/*
 * Keeps one process-wide MPSQLiteHelper for the file transfer database, built from the creator and
 * updater that the application object supplies. dispose closes it and clears the instance, so the
 * next getInstance builds a fresh one.
 */
package com.lorrirex.common.file.database;

import android.content.Context;

import com.lorrirex.common.app.BaseApplication;

public class MPDatabaseHelper extends MPSQLiteHelper
{
    private static volatile MPDatabaseHelper mSingleton;

    public static synchronized MPDatabaseHelper getInstance(Context ctx)
    {
        if (mSingleton == null)
        {
            mSingleton = new MPDatabaseHelper(ctx);
        }

        return mSingleton;
    }

    public MPDatabaseHelper(Context context)
    {
        // The application context must be a BaseApplication, or these casts throw
        // ClassCastException.
        super(context, null, ((BaseApplication) context.getApplicationContext()).getMPSQLiteCreator(),((BaseApplication) context.getApplicationContext()).getMPSQLiteUpdater());
    }

    @Override
    public synchronized void dispose()
    {
        super.dispose();
        mSingleton = null;
    }
}
