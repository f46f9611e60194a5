/*
 * Routes GET requests through one shared AsyncHttpClient; results arrive through the given
 * response handler.
 */
package com.dalmelia.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 异步 HTTP 请求
 */
public class AsyncHttpUtils {

    /**
     * Static, so every request shares its settings.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(Context context, String url, AsyncHttpResponseHandler handler) {
        client.get(context, url, handler);
    }
}
