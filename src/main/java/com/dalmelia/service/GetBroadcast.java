/*
 * Listens for connectivity changes and calls cancelDownNotification on ShowDialog.getDialog() when
 * no connected network remains. registerReceiver registers a single static instance on the
 * application context and unregisterReceiver removes it; repeat calls to either do nothing.
 */
package com.dalmelia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalmelia.dialogdemo.ShowDialog;

/**
 * 网络变化监听：网络断开时取消商店应用新版本的下载
 */
public class GetBroadcast extends BroadcastReceiver {

    /**
     * Null while unregistered. Using the application context lets the receiver outlive the
     * activity that registered it.
     */
    private static GetBroadcast registered;

    public static void registerReceiver(Context context) {
        if (registered == null) {
            registered = new GetBroadcast();
            context.getApplicationContext().registerReceiver(registered, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void unregisterReceiver(Context context) {
        if (registered != null) {
            context.getApplicationContext().unregisterReceiver(registered);
            registered = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no network at all, and a network that isn't
        // connected counts the same.
        if (info == null || !info.isConnected()) {
            ShowDialog.getDialog().cancelDownNotification();
        }
    }
}
