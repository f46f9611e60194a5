/*
 * Thin wrapper over one Baidu LocationClient built on the application context, so it holds no
 * activity.
 */
package com.dalmelia.learn.loginmodule.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位的封装
 */
public class LocationService {

    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context.getApplicationContext());
    }

    /**
     * A null listener is refused and reported as false instead of reaching the client.
     */
    public boolean registerListener(BDLocationListener listener) {
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public boolean setLocationOption(LocationClientOption option) {
        // A null option is refused the same way, leaving the client's current option in place.
        if (option == null) {
            return false;
        }
        client.setLocOption(option);
        return true;
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
