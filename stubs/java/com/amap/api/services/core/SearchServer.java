/*
 * Part of the stand-in for AMap's search SDK (not served by any registry): not an SDK class. The
 * searches ask the stand-in server (host restapi.amap.example, reached through the JVM's
 * http.proxyHost / http.proxyPort) with java.net.HttpURLConnection on a background thread, and
 * answer their listeners on the main thread. Replies are JSON: {"status":1,...} on success,
 * {"status":0,"info":"..."} on failure.
 */
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class SearchServer {

	private static final String BASE_URL = "http://restapi.amap.example/";

	/** The server answered status 0, or an answer that is not its JSON. */
	public static class ServerError extends Exception {
		public ServerError(String info) {
			super(info);
		}
	}

	private SearchServer() {
	}

	/** Runs the request off the main thread. */
	public static void background(Runnable request) {
		Thread thread = new Thread(request, "AMapSearch");
		thread.setDaemon(true);
		thread.start();
	}

	/** Runs the answer on the main thread. */
	public static void answer(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	/**
	 * GET BASE_URL + path with the given name/value pairs (null values are sent empty), and the
	 * reply's JSON when its status is 1.
	 *
	 * @throws IOException the request did not go through
	 * @throws ServerError the server answered an error
	 */
	public static JSONObject get(String path, Object... nameValues) throws IOException, ServerError {
		StringBuilder url = new StringBuilder(BASE_URL).append(path);
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			url.append(i == 0 ? '?' : '&');
			url.append(URLEncoder.encode(String.valueOf(nameValues[i]), "UTF-8")).append('=');
			if (nameValues[i + 1] != null) {
				url.append(URLEncoder.encode(String.valueOf(nameValues[i + 1]), "UTF-8"));
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("GET");
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String body = in == null ? "" : read(in);
			JSONObject json;
			try {
				json = new JSONObject(body);
			} catch (JSONException e) {
				if (status >= 400) {
					throw new IOException("HTTP " + status);
				}
				throw new ServerError("unreadable answer");
			}
			if (json.optInt("status", 0) != 1) {
				throw new ServerError(json.optString("info", "HTTP " + status));
			}
			return json;
		} finally {
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
