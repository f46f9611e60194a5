/*
 * Static accessors over one private preferences file holding two values, each read into a small
 * holder object. Writes use commit, so they finish before the call returns and a read right after
 * sees them.
 */
package com.dalmelia.learn.loginmodule.userdata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存的定位结论（"1" 国内，"2" 海外）与海外登录页"不再显示"的勾选状态
 */
public class LocationPlace {

    private static final String PREFS = "lm_location_place";

    public static class LocationData {
        public String locationWhere;
    }

    public static class CheckBoxData {
        public String mCheckBoxState;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static LocationData getLocation(Context context) {
        LocationData data = new LocationData();
        // Null when nothing was saved; the callers shown compare with "2" first, so null counts as
        // domestic.
        data.locationWhere = prefs(context).getString("locationWhere", null);
        return data;
    }

    public static void setLocation(Context context, String where) {
        prefs(context).edit().putString("locationWhere", where).commit();
    }

    public static CheckBoxData getCheckBoxState(Context context) {
        CheckBoxData data = new CheckBoxData();
        // Defaults to "normal" when no state has been saved.
        data.mCheckBoxState = prefs(context).getString("checkBoxState", "normal");
        return data;
    }

    public static void setCheckBoxState(Context context, String state) {
        prefs(context).edit().putString("checkBoxState", state).commit();
    }
}
