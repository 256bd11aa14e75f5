/*
 * Performs a blocking HTTP GET and returns the whole response body as a string. It first checks
 * connectivity through NetworkUtil.isOpenNetwork, then applies connect and read timeouts, buffers
 * the body in memory, and disconnects on every exit path. Every failure collapses to "", so a
 * caller cannot tell an empty body from a failed request.
 */
package com.melritix.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步读取网络数据（在调用线程上请求，请勿在主线程调用耗时请求）
 */
public class NetDataLoader {

    /**
     * In milliseconds. The connect and read limits apply separately, and the read limit applies to
     * each read, so a slow response can block longer than 15 s in total.
     */
    private static final int TIMEOUT = 15000;

    /**
     * GET请求url，返回UTF-8的响应内容；没有网络、请求失败或返回码不是200时返回""
     */
    public static String getNetData(String url, Context context) {
        if (!NetworkUtil.isOpenNetwork(context)) {
            return "";
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            // Any status other than 200, such as 204 or 304, is treated as failure, even when a
            // body is present.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads 4096 bytes at a time until end of stream, holding the whole body in memory.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the server reports.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on every path, including the early returns and the catch block.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
