/*
 * Stores upload and download task records in a SQLite table, reached through the shared helper
 * that `MPDatabaseHelper.getInstance` returns, and maps each row to and from a `FileTransferItem`.
 * A row is found by its guid together with its direction flag. `insert`, every `update` overload
 * and `delete` run inside a transaction. Each public method that touches the database calls
 * `close()` in its `finally` block, so the next call reopens the database. The overloads differ in
 * which progress column they write: an `int` size goes to `BLOCK_CURRENT_SIZE` and a `long` size
 * goes to `DOWNLOAD_CURRENT_SIZE`.
 */
package com.lorrirex.common.file;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.lorrirex.common.enums.FileSecurityLevel;
import com.lorrirex.common.file.database.MPDatabaseHelper;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class MPFileTransferDbHelper {

    private static final String TAG = "FileTransferDbHelper";

    /**
     * Shared helper instance. `close()` closes it after every operation, and `getWritableDatabase`
     * or `getReadableDatabase` reopens it on the next call.
     */
    private final SQLiteOpenHelper mDbHelper;

    // -------------------creating table------------------------->
    public static final String TABLE_FILE_TRANSFER = "EltaRio_File_Transfer";
    public static final String GUID = "Guid";
    public static final String ID = "ID";
    public static final String IS_DOWNLOAD = "Is_Download";
    public static final String SECURITY_LEVEL = "Security_Level";
    public static final String MODULE_CODE = "Module_Code";
    public static final String TASK_STATUS = "Task_Status";
    public static final String FILE_PATH = "File_Path";
    public static final String FILE_SIZE = "File_Size";
    public static final String BLOCK_CURRENT_SIZE = "Block_Current_Size";
    public static final String BLOCK_TOTAL_SIZE = "Block_Total_Size";
    public static final String DOWNLOAD_CURRENT_SIZE = "Download_Current_Size";
    public static final String FILE_DOWNLOAD_URL = "File_Download_Url";
    public static final String START_TIME = "Start_Time";
    public static final String END_TIME = "End_Time";

    /**
     * `ID` is filled in by AUTOINCREMENT and is what `insert` returns. Nothing in the schema makes
     * the `GUID` plus `IS_DOWNLOAD` pair unique, so lookups by that pair depend on callers
     * inserting at most one row per pair.
     */
    public static final String SQL_CREATE_SCRIPT = "CREATE TABLE [" + TABLE_FILE_TRANSFER + "]" + " ("
            + "[" + ID + "]" + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
            + "[" + GUID + "]" + " VARCHAR(50)" + ", "
            + "[" + IS_DOWNLOAD + "]" + " INTEGER" + ", "
            + "[" + SECURITY_LEVEL + "]" + " INTEGER" + ", "
            + "[" + MODULE_CODE + "]" + " VARCHAR(50)" + ", "
            + "[" + TASK_STATUS + "]" + " INTEGER" + ", "
            + "[" + FILE_PATH + "]" + " VARCHAR(500)" + ", "
            + "[" + FILE_SIZE + "]" + " INTEGER" + ", "
            + "[" + BLOCK_CURRENT_SIZE + "]" + " INTEGER" + ", "
            + "[" + BLOCK_TOTAL_SIZE + "]" + " INTEGER" + ","
            + "[" + DOWNLOAD_CURRENT_SIZE + "]" + " INTEGER" + ","
            + "[" + FILE_DOWNLOAD_URL + "]" + " VARCHAR(100)" + ", "
            + "[" + START_TIME + "]" + " VARCHAR(50)" + ", "
            + "[" + END_TIME + "]" + " VARCHAR(50)" + ")";

    public static final String SQL_DROP_SCRIPT = "DROP TABLE IF EXISTS " + "[" + TABLE_FILE_TRANSFER + "]";

    // <-------------------creating table-------------------------

    public MPFileTransferDbHelper(Context context) {
        mDbHelper = MPDatabaseHelper.getInstance(context);
    }

    /**
     * Returns the new row id. If the insert fails, `insertInner` throws, the transaction is never
     * marked successful and rolls back, and the exception propagates after `close()` runs.
     */
    public long insert(FileTransferItem item) {
        long newRowId = -1;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            newRowId = insertInner(db, item);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }

        return newRowId;
    }

    /**
     * Passes `-1` as an `int`, so this overload changes only the task status.
     */
    public int update(String guid, boolean isDownload, FileTaskStatus taskStatus) {
        return update(guid, isDownload, -1, taskStatus);
    }

    /**
     * Passes a null status, so this overload changes only `BLOCK_CURRENT_SIZE`.
     */
    public int update(String guid, boolean isDownload, int currentSize) {
        return update(guid, isDownload, currentSize, null);
    }

    /**
     * `-1` and `null` each mean "leave this column alone". If both are given, `values` stays
     * empty, and Android's `SQLiteDatabase.update` rejects empty values with an
     * `IllegalArgumentException`.
     */
    public int update(String guid, boolean isDownload, int currentSize, FileTaskStatus taskStatus) {
        int rowsAffected = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            if (currentSize != -1) {
                values.put(BLOCK_CURRENT_SIZE, currentSize);
            }
            if (taskStatus != null) {
                values.put(TASK_STATUS, taskStatus.value());
            }

            // The direction is bound as the text "1" or "0". SQLite's INTEGER affinity makes it
            // match the stored 1 or 0. For example, guid "abc" with `isDownload` true binds
            // `{"abc", "1"}`.
            rowsAffected = db.update(TABLE_FILE_TRANSFER, values, GUID + "=? AND " + IS_DOWNLOAD + "=?", new String[]{guid,
                    isDownload ? "1" : "0"});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }

        return rowsAffected;
    }

    /**
     * Same as the `int` overload, but it writes `DOWNLOAD_CURRENT_SIZE`. The static type of the
     * size argument picks the column: `update(g, true, 5, s)` writes the block column, while
     * `update(g, true, 5L, s)` writes this one.
     */
    public int update(String guid, boolean isDownload, long currentSize, FileTaskStatus taskStatus) {
        int rowsAffected = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            if (currentSize != -1) {
                values.put(DOWNLOAD_CURRENT_SIZE, currentSize);
            }
            if (taskStatus != null) {
                values.put(TASK_STATUS, taskStatus.value());
            }

            rowsAffected = db.update(TABLE_FILE_TRANSFER, values, GUID + "=? AND " + IS_DOWNLOAD + "=?", new String[]{guid,
                    isDownload ? "1" : "0"});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }

        return rowsAffected;
    }

    public int update(String guid, boolean isDownload, long currentSize) {
        // The `null` literal can only bind to the `FileTaskStatus` overload, because a `long`
        // parameter cannot take null.
        return update(guid, isDownload, currentSize, null);
    }

    public int update(String guid, boolean isDownload, long fileSize, long blockTotalSize) {
        // An empty URL makes the five-argument overload leave `FILE_DOWNLOAD_URL` unchanged.
        return update(guid, isDownload, fileSize, blockTotalSize, "");
    }

    /**
     * `FILE_SIZE` and `BLOCK_TOTAL_SIZE` are always written. The URL is written only when
     * `TextUtils.isEmpty` is false, so both null and "" keep the stored value.
     */
    public int update(String guid, boolean isDownload, long fileSize, long blockTotalSize, String fileUrl) {
        int rowsAffected = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(FILE_SIZE, fileSize);
            values.put(BLOCK_TOTAL_SIZE, blockTotalSize);
            if (!TextUtils.isEmpty(fileUrl)) {
                values.put(FILE_DOWNLOAD_URL, fileUrl);
            }
            rowsAffected = db.update(TABLE_FILE_TRANSFER, values, GUID + "=? AND " + IS_DOWNLOAD + "=?", new String[]{guid,
                    isDownload ? "1" : "0"});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }

        return rowsAffected;
    }

    /**
     * `level` must be non-null, because `level.value()` is called on it unconditionally.
     */
    public int update(String guid, boolean isDownload, long fileSize, String moduleCode, FileSecurityLevel level) {
        int rowsAffected = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(FILE_SIZE, fileSize);
            values.put(MODULE_CODE, moduleCode);
            values.put(SECURITY_LEVEL, level.value());

            rowsAffected = db.update(TABLE_FILE_TRANSFER, values, GUID + "=? AND " + IS_DOWNLOAD + "=?", new String[]{guid,
                    isDownload ? "1" : "0"});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }

        return rowsAffected;
    }

    /**
     * Returns null unless exactly one row matches. Zero rows or more than one row both log the
     * count as an error and yield null.
     */
    public FileTransferItem getFileTransferItem(String guid, boolean isDownload) {
        FileTransferItem item = null;
        Log.d(TAG, "database query, guid = " + guid + ", isDownload = " + isDownload);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            cur = db.query(
                    TABLE_FILE_TRANSFER,
                    new String[]{ID, GUID, IS_DOWNLOAD, SECURITY_LEVEL, MODULE_CODE, TASK_STATUS, FILE_PATH, FILE_SIZE, BLOCK_CURRENT_SIZE,
                            BLOCK_TOTAL_SIZE, DOWNLOAD_CURRENT_SIZE, FILE_DOWNLOAD_URL, START_TIME, END_TIME}, GUID + "=? AND " + IS_DOWNLOAD
                            + "=?", new String[]{guid, isDownload ? "1" : "0"}, null, null, null);
            if (cur != null && cur.getCount() == 1 && cur.moveToFirst()) {
                item = getFileTransferItemInner(cur);
                Log.d(TAG, "cur.moveTofirst, item: " + item.toString());
            }
            if (cur != null && cur.getCount() != 1) {
                Log.e(TAG, "cur.getCount(): " + cur.getCount());
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
            close();
        }

        return item;
    }

    /**
     * Null or empty `statuses` means any status, and a null `isDownload` means both directions.
     * Status values are appended into the SQL text as numbers, while offset and limit are bound as
     * arguments.
     */
    public List<FileTransferItem> getFileTransferItemList(FileTaskStatus[] statuses, Boolean isDownload, long offset, int limit) {
        StringBuilder sb = new StringBuilder();
        if (statuses != null && statuses.length > 0) {
            // With statuses whose values are 1 and 3 and `isDownload` true, the finished clause is
            // " where (Task_Status = 1 or Task_Status = 3) and Is_Download = 1".
            for (FileTaskStatus status : statuses) {
                if (sb.length() > 0) {
                    sb.append(" or ");
                }
                sb.append(TASK_STATUS);
                sb.append(" = ");
                sb.append(status.value());
            }
            // The prefix is added only after the loop, so the `sb.length() > 0` test above places
            // " or " between terms and never before the first one.
            sb.insert(0, " where (").append(")");
        }
        if (isDownload != null) {
            // After a status clause this adds " and ". Otherwise it opens the WHERE clause itself.
            if (sb.length() > 0) {
                sb.append(" and ");
            } else {
                sb.append(" where ");
            }
            sb.append(IS_DOWNLOAD);
            sb.append(" = ");
            sb.append(isDownload ? "1" : "0");
        }

        List<FileTransferItem> taskList = new ArrayList<FileTransferItem>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = null;
        try {
            // SQLite reads `LIMIT ?, ?` as offset then count, and ordering by `ID` gives stable
            // pages in insertion order. For example, offset 20 and limit 10 return the 21st
            // through 30th rows.
            String sql = "SELECT "
                    + ID + "," + GUID + "," + IS_DOWNLOAD + "," +
                    SECURITY_LEVEL + "," + MODULE_CODE + "," + TASK_STATUS + "," + FILE_PATH + "," + FILE_SIZE + ","
                    + BLOCK_CURRENT_SIZE + "," + BLOCK_TOTAL_SIZE + "," + DOWNLOAD_CURRENT_SIZE + "," + FILE_DOWNLOAD_URL
                    + "," + START_TIME + "," + END_TIME + " FROM " + TABLE_FILE_TRANSFER + sb.toString() + " ORDER BY "
                    + ID + " ASC LIMIT ?, ?";
            cur = db.rawQuery(sql, new String[]{String.valueOf(offset), String.valueOf(limit)});
            if (cur != null) {
                while (cur.moveToNext()) {
                    taskList.add(getFileTransferItemInner(cur));
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
            close();
        }

        return taskList;
    }

    public int delete(String guid, boolean isDownload) {
        return delete(GUID + "=? AND " + IS_DOWNLOAD + "=?", new String[]{guid, isDownload ? "1" : "0"});
    }

    /**
     * `where` and `selectionArgs` are passed through unchanged. Under Android's
     * `SQLiteDatabase.delete`, a null `where` removes every row of the table.
     */
    public int delete(String where, String[] selectionArgs) {
        int deletedRows = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            deletedRows = db.delete(TABLE_FILE_TRANSFER, where, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
        return deletedRows;
    }

    /**
     * Expects the cursor to be positioned on a row that includes every column read here. Columns
     * are looked up by name, so the order of columns in the query does not matter.
     */
    private FileTransferItem getFileTransferItemInner(Cursor cur) {
        FileTransferItem item = new FileTransferItem();
        item.setId(cur.getInt(cur.getColumnIndex(ID)));
        item.setGuid(cur.getString(cur.getColumnIndex(GUID)));
        item.setDownload(cur.getInt(cur.getColumnIndex(IS_DOWNLOAD)) != 0);
        // The stored integer is narrowed to a byte before the enum lookup. For example, a stored 2
        // becomes `(byte) 2`.
        item.setSecurityLevel(FileSecurityLevel.valueOf((byte) cur.getInt(cur.getColumnIndex(SECURITY_LEVEL))));
        item.setModuleCode(cur.getString(cur.getColumnIndex(MODULE_CODE)));
        item.setTaskStatus(FileTaskStatus.valueOf(cur.getInt(cur.getColumnIndex(TASK_STATUS))));
        item.setFilePath(cur.getString(cur.getColumnIndex(FILE_PATH)));
        item.setFileSize(cur.getLong(cur.getColumnIndex(FILE_SIZE)));
        item.setBlockCurrentSize(cur.getInt(cur.getColumnIndex(BLOCK_CURRENT_SIZE)));
        item.setmFileDownloadUrl(cur.getString(cur.getColumnIndex(FILE_DOWNLOAD_URL)));
        item.setmCurrentCount(cur.getLong(cur.getColumnIndex(DOWNLOAD_CURRENT_SIZE)));
        return item;
    }

    /**
     * Leaves `ID` for SQLite to assign, then writes the new id back into `item` so the caller's
     * object matches its row. `getSecurityLevel()` and `getTaskStatus()` are dereferenced, so both
     * must be non-null.
     */
    private long insertInner(SQLiteDatabase db, FileTransferItem item) {
        ContentValues values = new ContentValues();
        values.put(GUID, item.getGuid());
        values.put(IS_DOWNLOAD, item.isDownload() ? 1 : 0);
        values.put(SECURITY_LEVEL, item.getSecurityLevel().value());
        values.put(MODULE_CODE, item.getModuleCode());
        values.put(TASK_STATUS, item.getTaskStatus().value());
        values.put(FILE_PATH, item.getFilePath());
        values.put(FILE_SIZE, item.getFileSize());
        values.put(BLOCK_CURRENT_SIZE, item.getBlockCurrentSize());
        values.put(DOWNLOAD_CURRENT_SIZE, item.getmCurrentCount());
        values.put(FILE_DOWNLOAD_URL, item.getmFileDownloadUrl());

        long newRowId = db.insert(TABLE_FILE_TRANSFER, null, values);
        // `SQLiteDatabase.insert` returns -1 on failure. Throwing here keeps `insert` from calling
        // `setTransactionSuccessful`, so its transaction rolls back.
        if (newRowId == -1) {
            throw new RuntimeException(MPFileTransferDbHelper.class.getSimpleName() + " insert data error");
        }
        item.setId(newRowId);
        return newRowId;
    }

    /**
     * Runs from `finally` blocks. Swallowing and logging any exception keeps a failed close from
     * replacing the method's result or the exception already in flight.
     */
    private void close() {
        try {
            mDbHelper.close();
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
    }

}
