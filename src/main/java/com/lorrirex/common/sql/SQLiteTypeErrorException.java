/*
 * Unchecked exception for a queried SQLite column whose type is not the one expected. It offers
 * the usual four RuntimeException constructors.
 */
package com.lorrirex.common.sql;

/**
 * 查询出 SQLite 列类型不正确异常
 */
public class SQLiteTypeErrorException extends RuntimeException
{
	private static final long serialVersionUID = -1778803357494350427L;
	
	/**
	 * Uses a fixed default message when no detail is given.
	 */
	public SQLiteTypeErrorException()
	{
		super("SQLite type is error.");
	}
	
	public SQLiteTypeErrorException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public SQLiteTypeErrorException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public SQLiteTypeErrorException(Throwable throwable)
	{
		super(throwable);
	}
}
