/*
 * Entry points that other modules call to open the login and personal-center screens and to start
 * a robot-info upload. Both screen-opening methods pack orientation, terminalType, regSource and
 * version into one Bundle stored under the "bundle" extra and turn off the transition animation.
 * All three public methods record the host package name in GlobalConfig if it is not yet set. The
 * constants give the result values for the login screen and the key they are stored under.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalmelia.learn.loginmodule.TransparentActivity;
import com.dalmelia.learn.loginmodule.center.MyCenterActivity;
import com.dalmelia.learn.loginmodule.service.UploadRobotInfoService;
import com.dalmelia.apdemo.util.GlobalConfig;

public class LoginUtils {

    public static void gotoLoginActivity(Activity activity, String orientation, String terminalType, String regSource, String version, int requestCode) {
        Intent intent = new Intent(activity, TransparentActivity.class);
        Bundle bd = new Bundle();
        bd.putString("orientation", orientation);
        bd.putString("terminalType", terminalType);
        bd.putString("regSource", regSource);
        bd.putString("version", version);

        intent.putExtra("bundle", bd);
        // Started for a result, so the caller receives the outcome in onActivityResult with this
        // requestCode.
        activity.startActivityForResult(intent, requestCode);
        // Zero animation ids turn off the enter and exit transitions; this call comes right after
        // the start call it applies to.
        activity.overridePendingTransition(0, 0);

        setAppPackageName(activity);
    }

    public static void gotoCenterActivity(Activity activity, String orientation, String terminalType, String regSource, String version) {
        Intent intent = new Intent(activity, MyCenterActivity.class);
        Bundle bd = new Bundle();
        bd.putString("orientation", orientation);
        bd.putString("terminalType", terminalType);
        bd.putString("regSource", regSource);
        bd.putString("version", version);
        intent.putExtra("bundle", bd);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);

        setAppPackageName(activity);
    }

    /**
     * 上传机器人及其所属
     *
     * @param context
     * @param robot：机器人型号
     * @param sn                 ：机器人编码
     */
    public static void uploadRobotInfo(Context context, String robot, String sn) {
        // "robot" and "sn" are the extra keys that UploadRobotInfoService.onStartCommand reads.
        Intent intent = new Intent(context, UploadRobotInfoService.class);
        intent.putExtra("robot", robot);
        intent.putExtra("sn", sn);
        context.startService(intent);

        setAppPackageName(context);
    }

    private static void setAppPackageName(Context context) {
        // Written only when empty; a value already present is kept, whichever caller set it.
        if (GlobalConfig.APP_PACKAGE_NAME == null || GlobalConfig.APP_PACKAGE_NAME.isEmpty()) {
            GlobalConfig.APP_PACKAGE_NAME = context.getPackageName();
        }
    }


    /**
     * Result values paired with the "loginState" key below.
     */
    public static final String LOGIN_RESULT_CANCEL = "0";
    public static final String LOGIN_RESULT_OK = "1";
    public static final String ACTIVITY_RESULT_KEY = "loginState";
}
