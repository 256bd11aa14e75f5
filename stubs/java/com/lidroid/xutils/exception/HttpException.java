/*
 * Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (not served by any registry),
 * written from the app's calls alone: the failure handed to RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	/** A reply whose HTTP status is not 2xx. */
	public HttpException(String message) {
		super(message);
	}

	/** No reply came (I/O error). */
	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
