/*
 * Unchecked exception that signals a database name that is empty or no longer matches the one a
 * helper was created with. Callers need no throws clause.
 */
package com.lorrirex.common.sql;

/**
 * 数据库改变统一异常
 */
public class DatabaseChangedException extends RuntimeException
{
	private static final long serialVersionUID = 1665252754209328144L;
	
	/**
	 * Uses a fixed default message when no detail is given.
	 */
	public DatabaseChangedException()
	{
		super("The database file path changed.");
	}
	
	public DatabaseChangedException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public DatabaseChangedException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public DatabaseChangedException(Throwable throwable)
	{
		super(throwable);
	}
}
