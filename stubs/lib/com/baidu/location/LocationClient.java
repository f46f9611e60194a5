// Stand-in for Baidu's location SDK (see BDLocation): on start it reports the device's own
// location, the last fix that Android's LocationManager holds, placed in the country of the
// device's locale; China is country code "0" and Hong Kong, Macau and Taiwan carry their dialling
// codes as city code. With no fix the listener gets a server error, as the SDK gives offline.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Options are ignored here; the SDK applies them to its requests.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        final BDLocation location = locate();
        // a fix takes a moment, as it does for the SDK
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        }, 1000);
    }

    public void stop() {
        listeners.clear();
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    fix = last;
                    break;
                }
            }
        } catch (SecurityException e) {
            fix = null;
        }
        if (fix == null) {
            return result;
        }
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        result.locType = BDLocation.TypeGpsLocation;
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        if (country.isEmpty()) {
            return result;
        }
        result.country = locale.getDisplayCountry(Locale.ENGLISH);
        if ("CN".equals(country)) {
            result.countryCode = "0";
        } else if ("HK".equals(country) || "MO".equals(country) || "TW".equals(country)) {
            result.countryCode = "0";
            result.cityCode = "HK".equals(country) ? "852" : "MO".equals(country) ? "853" : "886";
        } else {
            result.countryCode = country;
        }
        return result;
    }
}
