/*
 * Runs the Baidu location SDK for as long as the service lives and passes each location fix to the
 * MapData callback a bound client has set. onCreate builds a LocationService, registers the
 * listener and starts it with GPS and address lookup turned on. A client that binds receives
 * MapDataBinder and hands in its MapData through setMapData. Each usable fix sends the coordinates
 * and address fields through getMapData and then a place tag through getInOrForeign; fixes that
 * arrive before a callback is set are only logged. onDestroy stops the location client.
 */
package com.dalmelia.learn.loginmodule.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;

public class MapLocationService extends Service {

    private String TAG = "MapLocationService";

    private LocationService locationService;
    //声明mListener对象，定位监听器
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.d(TAG, "onReceiveLocation");
            // A null fix, or one the SDK flags as a server error, skips all address handling and,
            // if a callback is set, reports tag 0 instead.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                double mlatitude = location.getLatitude();   //获取纬度信息
                double mlongitude = location.getLongitude(); //获取经度信息
                String countryCode = location.getCountryCode();
                String country = location.getCountry();
                String sfProvince = location.getProvince();
                String cityCode = location.getCityCode();
                String city = location.getCity();
                String district = location.getDistrict();
                Log.d(TAG, "测试:" + "latitude:" + mlatitude + "longitude:" + mlongitude + "countryCode:" + countryCode + "country:" + country + "cityCode:" + cityCode + "city" + city);
                // A fix without address data has null address fields; they count as empty.
                String countryEnglishName = country == null ? "" : country.replaceAll("[^A-Za-z]*", "");
                // Non-letters are stripped so the country name can serve as a string resource
                // name, e.g. "United States" becomes "UnitedStates". getIdentifier returns 0 when
                // no such resource exists, and then the SDK's own country text is kept.
                int countryNameId = getResources().getIdentifier(countryEnglishName, "string", getPackageName());
                if (!TextUtils.isEmpty(countryEnglishName) && countryNameId != 0) {

                    country = getApplicationContext().getResources().getString(countryNameId);
                }
                // Tag rule: no country code gives 1. Code "0" gives 2 only for city codes 852, 853
                // or 886, and 1 for any other city code. Any other country code gives 2.
                if (countryCode == null || countryCode.equals("")) {
                    mlocalPlaceTag = 1;
                } else if (countryCode.equals("0")) {

                    if ("852".equals(cityCode) || "853".equals(cityCode) || "886".equals(cityCode)) {
                        mlocalPlaceTag = 2;
                    } else {
                        mlocalPlaceTag = 1;
                    }
                } else {
                    mlocalPlaceTag = 2;
                }

                 if (mapData != null) {
                     // Coordinates and address are sent first and the tag second, so a client that
                     // handles both receives the address before the tag.
                     mapData.getMapData(mlatitude, mlongitude, sfProvince, district, countryCode, country, cityCode, city);
                     Log.d("tmd", "mapData!=null   &&  latitude == " + mlatitude + "  longitude ==  " + mlongitude);
                     mapData.getInOrForeign(mlocalPlaceTag);
                } else {
                     Log.d("tmd", "mapData==null");
                 }
            } else if (mapData != null) {
                    mapData.getInOrForeign(0);
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };

    /**
     * Last computed place tag, 1 or 2; tag 0 is passed straight to the callback and never stored
     * here.
     */
    private int mlocalPlaceTag;
    private Vibrator mVibrator;
    private MapDataBinder binder = new MapDataBinder();
    /**
     * Receives each fix; stays null until a bound client calls MapDataBinder.setMapData, and a
     * later call replaces it.
     */
    private MapData mapData;

    public MapLocationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onCreate() {
        getLocation();
        Log.d("MyService", "onCreate executed");
    }

    private void getLocation() {

        locationService = new LocationService(getApplicationContext());
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
        locationService.registerListener(mListener);
        LocationClientOption mOption = new LocationClientOption();

        mOption.setOpenGps(true);//gps
        mOption.setIsNeedAddress(true);//返回的定位结果包含地址信息

        // Options are applied before start; without address data the listener's country and city
        // fields would be null, which the tag rule treats as no country code.
        locationService.setLocationOption(mOption);
        locationService.start();// 定位SDK
    }

    public class MapDataBinder extends Binder {

        public void setMapData(MapData mapData) {
            setData(mapData);
        }
    }

    public void setData(MapData mapData) {
        this.mapData = mapData;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the location client started in onCreate, so it no longer delivers fixes to this
        // service.
        locationService.stop();
    }

    /**
     * Implemented by the bound client; both methods are called from the location listener,
     * getMapData before getInOrForeign.
     */
    public interface MapData {
        public void getMapData(double mlatitude, double mlongitude, String sfProvince,
                               String district, String countryCode, String country, String cityCode, String city);

        public void getInOrForeign(int mlocalPlaceTag);
    }

}
