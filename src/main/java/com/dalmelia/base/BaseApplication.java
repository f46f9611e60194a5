/*
 * Application base whose onCreate calls the subclass's init once super.onCreate has run;
 * initDomain is declared for subclasses but is not called here.
 */
package com.dalmelia.base;

import android.app.Application;

/**
 * 应用基类：创建时调用 init()
 */
public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    /** 服务器域名，没有时为 null */
    protected abstract String initDomain();

    protected abstract void init();
}
