/*
 * Sends a GET to url on its own thread and posts one message to the handler: the parsed JSONObject
 * under successWhat, or the exception's text under netFailWhat or dataErrorWhat. The caller calls
 * start(); the handler delivers the message on its own looper's thread.
 */
package com.dalmelia.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET 请求，回复解析为 JSONObject 交给 handler；网络失败发 netFailWhat，回复不是 JSON 时发 dataErrorWhat
 */
public class GetDataToJSONThread extends Thread {

    private final String url;
    private final Handler handler;
    private final int successWhat;
    private final int netFailWhat;
    private final int dataErrorWhat;

    public GetDataToJSONThread(Context context, String url, Handler handler, int successWhat, int netFailWhat,
                               int dataErrorWhat, boolean flag) {
        this.url = url;
        this.handler = handler;
        this.successWhat = successWhat;
        this.netFailWhat = netFailWhat;
        this.dataErrorWhat = dataErrorWhat;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The same 10-second connect and read limits as the POST thread.
            connection.setConnectTimeout(PostDataThread.TIMEOUT);
            connection.setReadTimeout(PostDataThread.TIMEOUT);
            // read throws IOException for any status other than 200, so HTTP errors also arrive as
            // netFailWhat.
            String body = PostDataThread.read(connection);
            // A body that isn't a JSON object, an array included, throws JSONException here.
            handler.sendMessage(Message.obtain(handler, successWhat, new JSONObject(body)));
        } catch (IOException e) {
            handler.sendMessage(Message.obtain(handler, netFailWhat, e.toString()));
        } catch (JSONException e) {
            handler.sendMessage(Message.obtain(handler, dataErrorWhat, e.toString()));
        }
    }
}
