/*
 * Counts down on a verification-code TextView. Each tick makes it unclickable and shows the
 * remaining seconds through a format string; the finish restores its grey color, its label and its
 * clickability. The caller starts it with start().
 */
package com.dalmelia.learn.loginmodule.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.dalmelia.learn.loginmodule.R;

/**
 * 验证码倒计时：计时中显示剩余秒数且不可点，结束后恢复"获取验证码"
 */
public class YzmCountTimesDown extends CountDownTimer {

    private final TextView textView;
    private final Context context;

    public YzmCountTimesDown(TextView textView, long millisInFuture, long countDownInterval, Context context) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        // Integer division rounds down, so 59999 ms left shows as 59.
        textView.setText(context.getString(R.string.lm_reset_send, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        textView.setTextColor(Color.parseColor("#848b9a"));
        textView.setText(R.string.lm_get_verification_code);
        textView.setClickable(true);
    }
}
