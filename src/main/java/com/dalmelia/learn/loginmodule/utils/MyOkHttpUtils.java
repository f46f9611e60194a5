/*
 * One shared client turns each request into an asynchronous OkHttp call, parses the body with Gson
 * into the given class and hands the bean to a callback. A null result, from a failed call, a
 * non-2xx status, a missing body or JSON that will not parse, reaches fail() instead of getText.
 * postByQueue and getByEnqueue deliver on the main thread; postByQueueNoAct calls back on OkHttp's
 * worker thread, so its callbacks must not touch views.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求：POST 表单或 GET，把 JSON 回复转成 bean，在主线程回调
 */
public class MyOkHttpUtils {

    private static final String TAG = "MyOkHttpUtils";
    private static MyOkHttpUtils instance;

    /**
     * Ten-second connect and read timeouts; a timeout arrives in onFailure and so becomes fail().
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface GetTextCallback<T> {
        void getText(T result);

        void fail();
    }

    /**
     * Lazy singleton; synchronized so two threads cannot each create an instance.
     */
    public static synchronized MyOkHttpUtils getInstance() {
        if (instance == null) {
            instance = new MyOkHttpUtils();
        }
        return instance;
    }

    public <T> void postByQueue(Activity act, String url, HashMap<String, String> params, Class<T> cls, GetTextCallback<T> cb) {
        enqueue(post(url, params), cls, cb, true);
    }

    public <T> void postByQueueNoAct(String url, HashMap<String, String> params, Class<T> cls, GetTextCallback<T> cb) {
        enqueue(post(url, params), cls, cb, false);
    }

    public <T> void getByEnqueue(Activity act, String url, Class<T> cls, GetTextCallback<T> cb) {
        enqueue(new Request.Builder().url(url).get().build(), cls, cb, true);
    }

    private static Request post(String url, HashMap<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null values are sent as empty fields rather than passed to FormBody.
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }

    private <T> void enqueue(Request request, final Class<T> cls, final GetTextCallback<T> cb, final boolean onUiThread) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, timeouts and cancellations land here and are delivered as
                // fail().
                Log.e(TAG, request.url() + ": " + e);
                deliver(null, cb, onUiThread);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                T result = null;
                try {
                    // Non-2xx statuses are not parsed, so getText only sees a bean built from a
                    // successful reply.
                    if (response.isSuccessful() && response.body() != null) {
                        result = gson.fromJson(response.body().string(), cls);
                    }
                } catch (RuntimeException e) {
                    // A runtime parse error such as malformed JSON is logged and leaves result
                    // null.
                    Log.e(TAG, request.url() + ": " + e);
                } finally {
                    // Closing in finally frees the connection whether parsing succeeded or not.
                    response.close();
                }
                deliver(result, cb, onUiThread);
            }
        });
    }

    private <T> void deliver(final T result, final GetTextCallback<T> cb, boolean onUiThread) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Null is the only failure signal, so a body that parses to null, such as the
                // literal null, also reaches fail().
                if (result == null) {
                    cb.fail();
                } else {
                    cb.getText(result);
                }
            }
        };
        // Main-thread delivery lets callbacks touch views; otherwise the callback runs on the
        // OkHttp thread that finished the call.
        if (onUiThread) {
            mainHandler.post(task);
        } else {
            task.run();
        }
    }
}
