/*
 * Supplies a database's name, version and table creation; create() simply forwards to the
 * subclass's onCreate.
 */
package com.lorrirex.common.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库创建者: 名称、版本和建表
 */
public abstract class SQLiteCreator {

	public SQLiteCreator(Context context) {
	}

	public abstract String getName();

	public abstract int getVersion();

	public abstract void onCreate(SQLiteDatabase db);

	public void create(SQLiteDatabase db) {
		onCreate(db);
	}
}
