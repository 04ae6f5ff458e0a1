/*
 * Describes the file transfer database for MPSQLiteHelper: the file name file_transfer.db, target
 * version 4, and the CREATE TABLE statement run in onCreate. MPSQLiteHelper reads getName and
 * getVersion in its constructor and hands creation to this object.
 */
package com.lorrirex.common.file.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorrirex.common.log.Logger;
import com.lorrirex.common.sql.SQLiteCreator;

public class MPDatabaseCreator extends SQLiteCreator
{
    public MPDatabaseCreator(Context context)
    {
        super(context);
    }

    @Override
    public String getName() {
        Log.d("common.file.database", "getName: file_transfer.db");
        return "file_transfer.db";

    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Logger.i("DatabaseCreator", "create file transfer database");
        // This creates EltaRio_File_Transfer, while the updaters alter T_File_Transfer, so the two
        // paths produce different tables.
        db.execSQL("CREATE TABLE [EltaRio_File_Transfer] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [Guid] VARCHAR(50), [Is_Download] INTEGER, [Security_Level] INTEGER, [Module_Code] VARCHAR(50), [Task_Status] INTEGER, [File_Path] VARCHAR(500), [File_Size] INTEGER, [Block_Current_Size] INTEGER, [Block_Total_Size] INTEGER,[Download_Current_Size] INTEGER,[File_Download_Url] VARCHAR(100), [Start_Time] VARCHAR(50), [End_Time] VARCHAR(50))");
    }

    /**
     * SQLiteOpenHelper compares this version with the one stored in the file to decide whether
     * upgrades run. It matches DatabaseUpdater004.getVersion.
     */
    @Override
    public int getVersion()
    {
        return 4;
    }
}
