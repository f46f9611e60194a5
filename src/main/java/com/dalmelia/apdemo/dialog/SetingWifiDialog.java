/*
 * A modal dialog that shows a message and offers to open the system Wi-Fi settings screen. Its
 * layout and view ids are looked up by name at runtime through Utils.getResourceIdByName. The
 * message can be passed to the constructor or set later with setShowToast: if the views exist it
 * is shown at once, otherwise initView applies it during onCreate. Both buttons close the dialog
 * through dismissDiolog, which, like showDialog, prints and swallows any exception.
 */
package com.dalmelia.apdemo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalmelia.apdemo.R;
import com.dalmelia.apdemo.util.Utils;

public class SetingWifiDialog extends Dialog {

    private TextView toast;
    /**
     * Message text; while it is null, initView leaves the layout's own text in place.
     */
    private String showToast = null;
    Context context;
    public SetingWifiDialog(Context context,String showToast) {
        super(context, R.style.BaseDialog);
        this.context = context;
        this.showToast = showToast;
    }
    public SetingWifiDialog(@NonNull Context context) {
        super(context, R.style.BaseDialog);
        this.context = context;
        this.showToast = showToast;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getResourceIdByName("R.layout.seting_wifi_dialog"));
        initView();
        // Passing false means neither the back key nor a touch outside closes the dialog, so the
        // user must press one of the two buttons.
        isCanceledOnTouch(false);
    }

    private void initView() {
        // toast stays null until onCreate has run, which is why setShowToast checks it before use.
        toast = (TextView) findViewById(Utils.getResourceIdByName("R.id.seting_wifi_content"));
        Button button_ok = (Button) findViewById(Utils.getResourceIdByName("R.id.seting_wifi_confirm"));
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan may hand in the application context, which needs a new task.
                context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                dismissDiolog();
            }
        });
        Button button_cancel = (Button) findViewById(Utils.getResourceIdByName("R.id.seting_wifi_cancel"));
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDiolog();
            }
        });
        if (showToast != null) {
            toast.setText(showToast);
        }
    }

    public void setShowToast(String showToast)
    {
        this.showToast = showToast;
        // Before onCreate the view is not built, so the text is only stored here and initView
        // shows it later.
        if (toast != null){
            toast.setText(showToast);
        }
    }
    /**
     * @param TouchOutside 是否取消
     */
    public void isCanceledOnTouch(boolean TouchOutside) {
        // One flag drives both settings, so false blocks outside touches and the back key
        // together.
        setCanceledOnTouchOutside(TouchOutside);
        setCancelable(TouchOutside);
    }

    /**
     * Any exception thrown by dismiss is printed and not rethrown, so callers never see a failure.
     */
    public void dismissDiolog() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showDialog() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
