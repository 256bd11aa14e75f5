/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.HttpHandler (not served by any registry), written
 * from the app's calls alone: one request, run on HttpUtils' thread pool, cancellable by the caller.
 * The request goes out with java.net.HttpURLConnection; every callback is posted to the main thread.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This stub never retries a failed request, while the real HttpHandler retries through HttpUtils'
 * retry handler.
 */
public class HttpHandler<T> implements Runnable {

	private static final int BUFFER = 8192;
	/** least time between two onLoading calls, in ms */
	private static final long PROGRESS_INTERVAL = 100;

	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	/** file to write the reply to (download), or null to hand the reply over as a String */
	private final String target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private volatile boolean cancelled;
	/** set once onSuccess, onFailure or onCancelled has been delivered */
	private final AtomicBoolean finished = new AtomicBoolean();
	private long lastProgress;
	/** onStart already delivered by start() */
	private boolean startSent;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, String target,
			boolean autoResume, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public boolean supportCancel() {
		return true;
	}

	/** Stops the request; the callback gets onCancelled instead of onSuccess/onFailure. */
	public void cancel() {
		cancelled = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (finished.compareAndSet(false, true)) {
					callBack.onCancelled();
				}
			}
		});
	}

	/** Runs the request on executor; called on the main thread, onStart comes there before the transfer begins. */
	public void start(Executor executor) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			startSent = true;
			callBack.onStart();
		}
		executor.execute(this);
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		if (!startSent) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!cancelled) {
						callBack.onStart();
					}
				}
			});
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(buildUrl()).openConnection();
			conn.setRequestMethod(method.name());
			File file = target == null ? null : new File(target);
			long existing = 0;
			if (file != null && autoResume && file.exists() && file.length() > 0) {
				existing = file.length();
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			if (method != HttpRequest.HttpMethod.GET) {
				writeBody(conn);
			}
			int code = conn.getResponseCode();
			// On 416 to a ranged request, this stub hands back the file as a success. Real xUtils
			// 2 instead fails with an HttpException saying the file may already be complete.
			if (file != null && existing > 0 && code == 416) {
				// 断点续传时文件已经完整
				succeed(file);
				return;
			}
			// Here only the reason phrase reaches HttpException. The real handler builds it from
			// the status code and reason phrase, so getExceptionCode gives the status.
			if (code < 200 || code >= 300) {
				String msg = conn.getResponseMessage();
				fail(new HttpException(msg), msg);
				return;
			}
			InputStream in = conn.getInputStream();
			Object result;
			try {
				if (file == null) {
					result = readString(in, conn.getContentType());
				} else {
					long start = code == 206 ? existing : 0;
					long length = conn.getContentLengthLong();
					result = writeFile(in, file, start, length < 0 ? -1 : start + length);
				}
			} finally {
				in.close();
			}
			if (!cancelled) {
				succeed(result);
			}
		} catch (Exception e) {
			if (!cancelled) {
				fail(new HttpException(e), e.getMessage());
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String buildUrl() throws IOException {
		if (params == null || params.queryParams.isEmpty()) {
			return url;
		}
		String query = encode(params.queryParams);
		if (url.indexOf('?') < 0) {
			return url + "?" + query;
		}
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + query;
		}
		return url + "&" + query;
	}

	private static String encode(Iterable<Object[]> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Object[] p : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=');
			if (p[1] != null) {
				sb.append(URLEncoder.encode(String.valueOf(p[1]), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/** Sends the body parameters: form-encoded, or multipart when a File is among them. */
	private void writeBody(HttpURLConnection conn) throws IOException {
		byte[] body;
		if (params != null && params.hasFile()) {
			String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			for (Object[] p : params.bodyParams) {
				buf.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
				if (p[1] instanceof File) {
					File f = (File) p[1];
					buf.write(("Content-Disposition: form-data; name=\"" + p[0] + "\"; filename=\""
							+ f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
							.getBytes("UTF-8"));
					FileInputStream fin = new FileInputStream(f);
					try {
						byte[] b = new byte[BUFFER];
						int n;
						while ((n = fin.read(b)) != -1) {
							buf.write(b, 0, n);
						}
					} finally {
						fin.close();
					}
				} else {
					buf.write(("Content-Disposition: form-data; name=\"" + p[0]
							+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
					if (p[1] != null) {
						buf.write(((String) p[1]).getBytes("UTF-8"));
					}
				}
				buf.write("\r\n".getBytes("UTF-8"));
			}
			buf.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			body = buf.toByteArray();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		} else {
			body = params == null ? new byte[0] : encode(params.bodyParams).getBytes("UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		}
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			int off = 0;
			while (off < body.length && !cancelled) {
				int n = Math.min(BUFFER, body.length - off);
				out.write(body, off, n);
				off += n;
				progress(body.length, off, true);
			}
		} finally {
			out.close();
		}
	}

	private static String readString(InputStream in, String contentType) throws IOException {
		String charset = "UTF-8";
		if (contentType != null) {
			int i = contentType.toLowerCase().indexOf("charset=");
			if (i >= 0) {
				charset = contentType.substring(i + 8).split(";")[0].trim().replace("\"", "");
			}
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[BUFFER];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		return buf.toString(charset);
	}

	/** Writes the reply into file, appending when start > 0 (resumed download). */
	private File writeFile(InputStream in, File file, long start, long total) throws IOException {
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = new FileOutputStream(file, start > 0);
		try {
			long current = start;
			byte[] b = new byte[BUFFER];
			int n;
			while (!cancelled && (n = in.read(b)) != -1) {
				out.write(b, 0, n);
				current += n;
				progress(total, current, false);
			}
		} finally {
			out.close();
		}
		return file;
	}

	private void progress(final long total, final long current, final boolean isUploading) {
		long now = System.currentTimeMillis();
		// This stub spaces onLoading calls by a fixed 100 ms. The real handler spaces them by the
		// rate set on the RequestCallBack.
		if (current != total && now - lastProgress < PROGRESS_INTERVAL) {
			return;
		}
		lastProgress = now;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled && !finished.get()) {
					callBack.onLoading(total, current, isUploading);
				}
			}
		});
	}

	private void succeed(final Object result) {
		mainHandler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				if (!cancelled && finished.compareAndSet(false, true)) {
					callBack.onSuccess(new ResponseInfo<T>((T) result));
				}
			}
		});
	}

	private void fail(final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled && finished.compareAndSet(false, true)) {
					callBack.onFailure(error, msg);
				}
			}
		});
	}
}
