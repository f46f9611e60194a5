/*
 * Colors an activity's status bar, but only after tinting has been switched on with
 * setStatusBarTintEnabled(true); until then setStatusBarTintResource does nothing.
 */
package com.dalmelia.other;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色
 */
public class SystemStatusManager {

    private final Activity activity;
    private boolean tintEnabled;

    public SystemStatusManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintEnabled = enabled;
    }

    /** 把状态栏涂成该颜色资源；0 为透明 */
    public void setStatusBarTintResource(int colorRes) {
        if (!tintEnabled) {
            return;
        }
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // A resource id of 0 means transparent; any other id is resolved through the activity's
        // resources.
        window.setStatusBarColor(colorRes == 0 ? android.graphics.Color.TRANSPARENT : activity.getResources().getColor(colorRes));
    }
}
