/*
 * Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (not served by any registry),
 * written from the app's calls alone: the failure handed to RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	/** HTTP status of the reply, or 0 when no reply came (I/O error). */
	private final int code;

	public HttpException(int code, String message) {
		super(message);
		this.code = code;
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.code = 0;
	}

}
