/*
 * Keeps a static list of live activities through lifecycle callbacks, so that finish() can close
 * every open screen and exit() can also end the process. register must be called with the
 * application before any activity it should track is created.
 */
package com.dalmelia.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面：finish() 关闭全部页面，exit() 关闭后结束进程
 */
public class CrashHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities are added on create and removed on destroy, by callbacks that run on the main
     * thread.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new CrashHandler());
    }

    public static void finish() {
        // Iterates over a copy, so the list may change while the loop runs.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public static void exit() {
        finish();
        // Kills the process right after asking each activity to finish, so onDestroy may never run
        // for them.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
