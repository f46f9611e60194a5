/*
 * Sends params as a URL-encoded form POST on its own thread and posts one message to the handler.
 * Success carries reply(body), either a JSONObject or trimmed text; any IOException, a non-200
 * status included, carries its text under failWhat. read and TIMEOUT are also used by the GET
 * thread in this package.
 */
package com.dalmelia.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POST 表单请求：成功时把回复交给 handler（JSON 为 JSONObject，否则为原文），超时或无网络时发 failWhat
 */
public class PostDataThread extends Thread {

    /**
     * In milliseconds, for both connecting and reading.
     */
    static final int TIMEOUT = 10000;

    private final String url;
    private final Map<String, String> params;
    private final Handler handler;
    private final int successWhat;
    private final int failWhat;

    public PostDataThread(Context context, String url, Map<String, String> params, Handler handler, int successWhat, int failWhat) {
        this.url = url;
        this.params = params;
        this.handler = handler;
        this.successWhat = successWhat;
        this.failWhat = failWhat;
    }

    @Override
    public void run() {
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                // Pairs follow the map's own iteration order, and a null params map sends an empty
                // body.
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // Each key and value is UTF-8 URL-encoded, and a null value is sent as empty.
                    // Example: {name=Ann, q=a b} gives name=Ann&q=a+b.
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            // Required before getOutputStream. Closing the stream with try-with-resources
            // completes the body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            String body = read(connection);
            handler.sendMessage(Message.obtain(handler, successWhat, reply(body)));
        } catch (IOException e) {
            handler.sendMessage(Message.obtain(handler, failWhat, e.toString()));
        }
    }

    /** 回复为 JSON 对象时解析，否则原样 */
    static Object reply(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            // Not an object (an array counts here too), so "ok\n" comes back as "ok".
            return body.trim();
        }
    }

    static String read(HttpURLConnection connection) throws IOException {
        // getResponseCode waits for the status line; anything but 200, such as 404, becomes
        // IOException("HTTP 404").
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream; the body is copied in 8192-byte chunks.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The whole body is decoded as UTF-8 at once, so multi-byte characters split across
            // chunks stay intact.
            return out.toString("UTF-8");
        } finally {
            // Runs after success or failure, releasing the connection.
            connection.disconnect();
        }
    }
}
