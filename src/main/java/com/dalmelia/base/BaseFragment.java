/*
 * Fragment base that fixes the order of setup inside onCreateView. It first prepares a handler,
 * the shared image loader with memory and disk caching, and the helper utils; then it calls init,
 * inflates the layout that init chose with setLayoutRes, and passes the root view to initView
 * before setViewData, initEvent and getData. Messages posted to handler reach handlerMessage only
 * while the fragment is added.
 */
package com.dalmelia.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 片段基类：init（其中 setLayoutRes）之后加载布局，再 initView、setViewData、initEvent、getData
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected boolean isFrist = true;
    protected Handler handler;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    protected ImageLoadingListener animateImage = new SimpleImageLoadingListener();
    protected MyUtils utils;
    /**
     * init must set this through setLayoutRes before inflation; left at 0, inflate fails because
     * no layout has the id 0.
     */
    private int layoutRes;

    public BaseFragment() {
    }

    protected void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    protected Parse getParse() {
        return Parse.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new Handler is created on every onCreateView, bound to the looper of the calling
        // thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after the fragment is removed are dropped, so
                // handlerMessage runs only while the fragment is added to an activity.
                if (isAdded()) {
                    handlerMessage(msg);
                }
            }
        };
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        utils = MyUtils.getInstance();
        // init runs before inflate because it is where layoutRes is supplied.
        init();
        View root = inflater.inflate(layoutRes, container, false);
        initView(root);
        setViewData();
        initEvent();
        getData();
        return root;
    }

    protected abstract void init();

    protected abstract void initView(View rootview);

    protected abstract void setViewData();

    protected abstract void initEvent();

    protected abstract void getData();

    protected abstract void handlerMessage(Message msg);
}
