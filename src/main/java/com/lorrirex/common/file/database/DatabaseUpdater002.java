/*
 * Migrates the file transfer schema to version 2 by rebuilding T_File_Transfer with a File_MD5
 * column and carrying the rows over from the old table. It chains to DatabaseUpdater001 through
 * its superclass constructor.
 */
package com.lorrirex.common.file.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorrirex.common.sql.SQLiteUpdater;

public class DatabaseUpdater002 extends SQLiteUpdater {
    public DatabaseUpdater002(Context context) {
        super(new DatabaseUpdater001(context));
    }

    @Override
    public int onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("DatabaseUpdater002--onUpgrade");
        // Renaming first frees the table name, so the new layout can be created under it while the
        // old rows stay readable for the copy.
        db.execSQL("ALTER TABLE [T_File_Transfer] RENAME TO [T_File_Transfer_Old]");
        db.execSQL("CREATE TABLE [T_File_Transfer] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [Guid] VARCHAR(50), [File_MD5] VARCHAR(50), [Is_Download] INTEGER, [Security_Level] INTEGER, [Module_Code] VARCHAR(50), [Task_Status] INTEGER, [File_Path] VARCHAR(500), [File_Size] INTEGER, [File_Offset] INTEGER, [Block_Total_Size] INTEGER,[Start_Time] VARCHAR(50), [End_Time] VARCHAR(50))");
        // Columns map by position. Every migrated row gets the same constant File_MD5, and the old
        // Block_Current_Size fills File_Offset.
        db.execSQL("REPLACE INTO [T_File_Transfer]  SELECT [ID],[Guid],'202cb962ac59075b964b07152d234b70',[Is_Download],[Security_Level],[Module_Code],[Task_Status],[File_Path],[File_Size],[Block_Current_Size],[Block_Total_Size],[Start_Time],[End_Time]" +
                " FROM [T_File_Transfer_Old]");
        db.execSQL("DROP TABLE [T_File_Transfer_Old]");
        System.out.println("DatabaseUpdater002--onUpgrade end");
        return getVersion();

    }

    @Override
    public int getVersion() {
        return 2;
    }
}
