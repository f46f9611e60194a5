// Stand-in for Baidu's location SDK (a location service, not rebuilt): a location fix as the SDK
// hands it to its listener.
package com.baidu.location;

public class BDLocation {

    public static final int TypeServerError = 167;
    public static final int TypeGpsLocation = 61;

    int locType = TypeServerError;
    double latitude;
    double longitude;
    // address fields stay null when the fix has no address data
    String countryCode;
    String country;
    String province;
    String cityCode;
    String city;
    String district;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
