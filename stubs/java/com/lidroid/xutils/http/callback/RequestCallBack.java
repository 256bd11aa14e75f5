/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack (not served by any
 * registry), written from the app's calls alone. Every method is called on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * The real class also holds a user tag and the onLoading rate.
 */
public abstract class RequestCallBack<T> {

	/** Before the request goes out. */
	public void onStart() {
	}

	/** Progress: bytes of the upload (isUploading) or of the download, total is -1 when unknown. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	/** The request was cancelled through its HttpHandler; no onSuccess/onFailure follows. */
	public void onCancelled() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
