package com.lorrirex.common.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库创建者: 名称、版本和建表
 */
public abstract class SQLiteCreator {

    protected final Context mContext;

    public SQLiteCreator(Context context) {
        mContext = context;
    }

    public abstract String getName();

    public abstract int getVersion();

    public abstract void onCreate(SQLiteDatabase db);

    public void create(SQLiteDatabase db) {
        onCreate(db);
    }
}
