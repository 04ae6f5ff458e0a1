/*
 * Moves the schema to version 4 by adding TRANSFER_BUFFER_SIZE to T_File_Transfer, where existing
 * rows get 65536. It chains to DatabaseUpdater002 through its superclass constructor.
 */
package com.lorrirex.common.file.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorrirex.common.sql.SQLiteUpdater;

public class DatabaseUpdater004 extends SQLiteUpdater {

    public DatabaseUpdater004(Context context) {
        super(new DatabaseUpdater002(context));
    }

    @Override
    public int onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("ALTER TABLE [T_File_Transfer] ADD [TRANSFER_BUFFER_SIZE] INTEGER DEFAULT 65536");
        return getVersion();
    }

    @Override
    public int getVersion() {
        return 4;
    }
}
