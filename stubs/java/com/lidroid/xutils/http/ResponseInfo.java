/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo (not served by any registry), written
 * from the app's calls alone: result is the reply body (String) or the downloaded file (File).
 */
package com.lidroid.xutils.http;

/**
 * The real ResponseInfo also gives status code and headers.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
