/*
 * Stand-in for xUtils 2's com.lidroid.xutils.exception.DbException (not served by any registry),
 * written from the app's calls alone: the checked exception DbUtils throws on an SQLite error.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
