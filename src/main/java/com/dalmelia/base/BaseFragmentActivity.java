/*
 * Activity base that prepares a handler, the shared image loader with memory and disk caching, and
 * the helper utils in onCreate, then calls init, initView, setViewData, initEvent and getData in
 * that fixed order. Messages go through MyHandler, which holds the page weakly and forwards to
 * handlerMessage only while the page is not finishing. scanCallback installs a
 * ConnectStateChangeCallback on ScanQRAsyncTask that passes success, failure and disconnect events
 * to the page's onsuccess, onfailure and ondiscontinue.
 */
package com.dalmelia.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.interfaced.ConnectStateChangeCallback;
import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

/**
 * 商店各页面的基类：创建时依次 init、initView、setViewData、initEvent、getData，
 * 之前已备好 handler、imageLoader 与 options；scanCallback() 把机器人连接结果交给 onsuccess/onfailure/ondiscontinue
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Uses the runtime class name, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected Context context;
    protected Handler handler;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    protected MyUtils utils;

    /** 把消息交给页面的 handlerMessage；页面已销毁时丢弃 */
    public static class MyHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages for it are still
         * queued.
         */
        private final WeakReference<BaseFragmentActivity> activity;

        public MyHandler(BaseFragmentActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragmentActivity page = activity.get();
            // Skips pages that are finishing as well as pages already collected.
            if (page != null && !page.isFinishing()) {
                page.handlerMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        context = this;
        // Created before init, so subclasses can post messages from init onward.
        handler = new MyHandler(this);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        utils = MyUtils.getInstance();
        init(savedInstanceState);
        initView();
        setViewData();
        initEvent();
        getData();
    }

    protected Parse getParse() {
        return Parse.getInstance();
    }

    /** 登记机器人连接的回调 */
    public void scanCallback() {
        // The anonymous callback holds a reference to this page, and the page gets connection
        // events only after scanCallback has been called.
        ScanQRAsyncTask.setScanQRCallBack(new ConnectStateChangeCallback() {
            @Override
            public void onSuccess(int type, String message) {
                onsuccess(type, message);
            }

            @Override
            public void onFailure(int type, String message) {
                onfailure(type, message);
            }

            @Override
            public void onDiscontinue(int port) {
                ondiscontinue(port);
            }

            // Keep-alive data is not passed on to the page.
            @Override
            public void onKeepLive(byte[] data) {
            }
        });
    }

    protected abstract void init(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void setViewData();

    protected abstract void initEvent();

    protected abstract void getData();

    protected abstract void handlerMessage(Message msg);

    protected abstract void onsuccess(int type, String msg);

    protected abstract void onfailure(int type, String msg);

    protected abstract void ondiscontinue(int port);
}
