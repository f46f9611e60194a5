/*
 * Shared extra keys, type codes, flags and broadcast action names for a dialog screen and related
 * screens; the action strings are the kind ActivityUtils.sendBroadCast wraps in an Intent.
 */
package com.dalmelia.apdemo.util;

public class DialogActivityConfig {

    /**
     * DialogActivity将要显示的类型
     */
    public static final String TYPE = "type";
    /**
     * Values stored under the TYPE extra to choose what the dialog shows.
     */
    public static final int ERROR_TYPE = 1;
    public static final int REPEAT_TYPE = 2;
    public static final int SUCCESS_TYPE = 3;
    public static final int RECONNECT_TYPE = 4;
    /**
     * Mutable static flags visible to every class in the process, starting as not-next and
     * cancelable.
     */
    public static boolean isNext = false;
    public static boolean isCancel = true;
    public static final String CLOSE_DIALOG = "close_dialog";
    public static final String SHOW_WIFI_DIALOG = "show_wifi_dialog";
    public static final String SHOW_WIFI_LOADING_DIALOG = "show_wifi_loading_dialog";

    /**
     * Local broadcast action names; a receiver must register the identical string to be reached.
     */
    public static String BROADCAST_EVENT_KILL_DIALOGACTIVITY = "dalmelia_event_kill_DialogActivity";
    public static String BROADCAST_EVENT_KILL_SCANC0ACTIVITY = "dalmelia_event_kill_ScanC0Activity";
    public static String BROADCAST_EVENT_SHOW_LOADINGACTIVITY= "dalmelia_event_show_LoadingActivity";
    public static String BROADCAST_EVENT_SHOW_CONNECT_SUCCESS = "dalmelia_event_show_connect_success";
    public static String BROADCAST_EVENT_SHOW_CONNECT_FAILED = "dalmelia_event_show_connect_failed";
    public static String BROADCAST_EVENT_ROBOT_UPGRAGE_SUCCESS = "dalmelia_event_robot_upgrage_success";
    public static String BROADCAST_EVENT_ROBOT_UPGRAGE_FAILED = "dalmelia_event_robot_upgrage_failed";

    /**
     * Keys for values passed in a Bundle.
     */
    public static String BUNDLE_KEY_APP_TYPE = "key_app_type";
    public static String BUNDLE_KEY_APP_VERSION = "key_app_version";
    public static String BUNDLE_KEY_MESSAGE = "key_app_message";

}
