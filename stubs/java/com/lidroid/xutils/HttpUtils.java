/*
 * Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils (not served by any registry), written from
 * the app's calls alone. Requests run with java.net.HttpURLConnection (so the JVM's
 * http(s).proxyHost / proxyPort settings apply) on a small shared thread pool; the callbacks come
 * on the main thread (onStart, when called there, before the request is handed to the pool).
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "HttpUtils");
					t.setDaemon(true);
					return t;
				}
			});

	static {
		EXECUTOR.allowCoreThreadTimeOut(true);
	}

	public HttpUtils() {
	}

	/** Number of requests that run at the same time (shared by every HttpUtils). */
	public void configRequestThreadPoolSize(int size) {
		// Returns nothing here, while xUtils returns the HttpUtils so that config calls can be
		// chained.
		synchronized (EXECUTOR) {
			if (size > EXECUTOR.getMaximumPoolSize()) {
				EXECUTOR.setMaximumPoolSize(size);
				EXECUTOR.setCorePoolSize(size);
			} else {
				EXECUTOR.setCorePoolSize(size);
				EXECUTOR.setMaximumPoolSize(size);
			}
		}
	}

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		HttpHandler<String> handler = new HttpHandler<String>(method, url, params, null, false, callBack);
		handler.start(EXECUTOR);
		return handler;
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		return download(url, target, false, callBack);
	}

	/** Writes the reply body to target; with autoResume an existing partial file is continued. */
	public HttpHandler<File> download(String url, String target, boolean autoResume,
			RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, target,
				autoResume, callBack);
		handler.start(EXECUTOR);
		return handler;
	}
}
