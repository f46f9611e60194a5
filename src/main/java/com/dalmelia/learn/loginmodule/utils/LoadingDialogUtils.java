/*
 * Shows and hides a plain ProgressDialog; each dialog from createLoadingDialog should reach
 * closeDialog when the work ends.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * 加载中对话框
 */
public class LoadingDialogUtils {

    /** 创建并显示 */
    public static Dialog createLoadingDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        // Not cancelable, so back cannot dismiss it; only closeDialog does.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        // Null or already hidden dialogs are ignored, so closing twice is harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
