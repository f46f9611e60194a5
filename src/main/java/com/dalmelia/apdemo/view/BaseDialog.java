/*
 * A Dialog with no title bar whose default theme is the style resource named BaseDialog, looked up
 * by name at run time; if that lookup gives 0, Dialog's own default theme is used.
 */
package com.dalmelia.apdemo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.dalmelia.apdemo.util.Utils;

/**
 * 无标题、使用自定义内容视图的对话框（默认样式 R.style.BaseDialog）
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        this(context, Utils.getResourceIdByName("R.style.BaseDialog"));
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // requestWindowFeature must run before any content is set, so it is placed in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
