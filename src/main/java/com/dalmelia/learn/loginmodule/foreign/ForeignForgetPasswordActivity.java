/*
 * Lets a user reset the password of an email account in three steps: type an email, ask for a
 * verification code by email, then submit the code with a new password. One TextWatcher listens on
 * all three fields. After each edit it copies their text into the out* fields, recolours the
 * get-code link, sets the isGetEmail gate and refreshes the submit button state. The get-code
 * click posts the email with type repwd and starts a countdown on the link, which is cancelled if
 * the server refuses or the request fails. Submit checks the email and password format locally,
 * shows a loading dialog and posts the reset, closing the dialog on every outcome and finishing on
 * success.
 */
package com.dalmelia.learn.loginmodule.foreign;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.MyBaseActivity;
import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.bean.Emailverify;
import com.dalmelia.learn.loginmodule.bean.Modifypassword_en;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;

import java.util.HashMap;

/**
 * 类描述：国外忘记密码页面
 */
public class ForeignForgetPasswordActivity extends MyBaseActivity {


    private EditText outbackmima_edt_youryouxiang;
    private EditText outbackmima_edt_inyanzhengma;
    private EditText outbackmima_edt_setmima;
    private ImageView outbackmima_iv_back;
    private ImageView outbackmima_iv_showhide;
    private TextView outbackmima_tv_zc;
    private TextView outbackmima_tv_getyanzhengma;
    private Button outzhuce_btn_tijiao;
    private SharedPreferences pref;
    private String outyouxiang; // 邮箱
    private String outyanzhengma; // 验证码
    private String outmima;// 密码
    /**
     * True when the email text fails testEmailFormat, and the get-code click does nothing while it
     * is true. It starts false, so before the first edit the gate is open and a click goes
     * through.
     */
    private boolean isGetEmail;
    /**
     * Loading dialog created on each submit and closed by both callbacks of the reset request.
     */
    private Dialog foreignForgetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_foreign_forget_password);
        // Must run after setContentView, because every findViewById in initView resolves against
        // that layout.
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {

        // 头部
        outbackmima_iv_back = (ImageView) findViewById(R.id.head_iv_back);
        // The shared header title view is reused here to show the forgot-password caption.
        outbackmima_tv_zc = (TextView) findViewById(R.id.head_tv);
        // 主体
        outbackmima_tv_zc.setText(R.string.lm_forgot_password);
        outbackmima_edt_youryouxiang = (EditText) findViewById(R.id.outbackmima_edt_youryouxiang);
        outbackmima_edt_inyanzhengma = (EditText) findViewById(R.id.outbackmima_edt_inyanzhengma);
        outbackmima_tv_getyanzhengma = (TextView) findViewById(R.id.outbackmima_tv_getyanzhengma);
        outbackmima_edt_setmima = (EditText) findViewById(R.id.outbackmima_edt_setmima);
        outbackmima_iv_showhide = (ImageView) findViewById(R.id.outbackmima_iv_showhide);
        outzhuce_btn_tijiao = (Button) findViewById(R.id.outzhuce_btn_tijiao);
        // 给输入框设置监听
        outbackmima_edt_youryouxiang.addTextChangedListener(textWatcher);
        outbackmima_edt_setmima.addTextChangedListener(textWatcher);
        outbackmima_edt_inyanzhengma.addTextChangedListener(textWatcher);
        whichviewisclick();
    }

    /**
     * EditText监听器
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 获取输入框的内容

            outyouxiang = outbackmima_edt_youryouxiang.getText().toString();
            outmima = outbackmima_edt_setmima.getText().toString();
            outyanzhengma = outbackmima_edt_inyanzhengma.getText().toString();
            // 注册按钮变化
            boolean isEmail = testEmailFormat(getEditTextData(outbackmima_edt_youryouxiang));
            // A valid email turns the get-code link black and opens the gate; any other text greys
            // the link with a fixed colour and closes the gate.
            if (isEmail) {
                outbackmima_tv_getyanzhengma.setTextColor(Color.BLACK);
                isGetEmail = false;
            } else {
                outbackmima_tv_getyanzhengma.setTextColor(Color
                        .parseColor("#848b9a"));
                isGetEmail = true;
            }
            // The submit button state is recomputed from all three current values after every
            // change.
            testBtnsSatethree(outyouxiang, outmima, outyanzhengma, outzhuce_btn_tijiao);
        }
    };

    /**
     * 监听点击事件
     */
    private void whichviewisclick() {
        // 返回按钮点击事件
        outbackmima_iv_back.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                finish();

            }
        });
        // 密码显示与隐藏
        outbackmima_iv_showhide.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                // Toggles masking of the new-password field and swaps its icon through the
                // base-class helper; this screen passes 0 where the login screen passes 1.
                setEdittextShowHide(outbackmima_edt_setmima,
                        outbackmima_iv_showhide, 0);

            }
        });
        // 获取验证码点击监听
        outbackmima_tv_getyanzhengma
                .setOnClickListener(new NoDoubleClickListener() {
                                        @Override
                                        protected void onNoDoubleClick(View v) {
                    /* 邮箱格式正确时才获取验证码 */
                                            if (!isGetEmail) {

                                                // The countdown starts before the request is sent,
                                                // so the link stays locked while the call is in
                                                // flight; both failure paths below cancel it so the
                                                // user can ask again.
                                                myCountsTimeDown(outbackmima_tv_getyanzhengma);
                                                getEmailFormkop();
                                            }

                                        }

                                        // 获取验证码（kop）
                                        private void getEmailFormkop() {
                                            String type = "repwd";// 重置密码，返回的邮箱验证码
                                            String device_type = "android";// 设备类型

                                            // The request body uses the email read fresh from the
                                            // field at click time, not outyouxiang, plus the two
                                            // constants above.
                                            HashMap<String, String> map1 = new HashMap<>();
                                            map1.put("email", getEditTextData(outbackmima_edt_youryouxiang));
                                            map1.put("type", type);
                                            map1.put("device_type", device_type);

                                            MyOkHttpUtils.getInstance().postByQueue(ForeignForgetPasswordActivity.this,
                                                    "http://api.store.example:81/v1/user.emailverify",
                                                    map1, Emailverify.class,

                                                    new MyOkHttpUtils.GetTextCallback<Emailverify>() {

                                                        @Override
                                                        public void getText(Emailverify result) {
                                                            // A non-zero code is a refusal, so the countdown is
                                                            // cancelled and the user can retry at once. On code
                                                            // 0 it keeps running while the user waits for the
                                                            // mail. Both branches show the server's message.
                                                            if (result.getCode() != 0) {
                                                                myCountSTimeCancle(outbackmima_tv_getyanzhengma);
                                                                ServerReturnMessageHelper.showServerMessage(ForeignForgetPasswordActivity.this, result.getCode(), result.getMsg());
                                                            } else {
                                                                ServerReturnMessageHelper.showServerMessage(ForeignForgetPasswordActivity.this, result.getCode(), result.getMsg());
                                                            }
                                                        }

                                                        @Override
                                                        public void fail() {
                                                            // No answer from the server: unlock the link and
                                                            // point the user to the network.
                                                            myCountSTimeCancle(outbackmima_tv_getyanzhengma);
                                                            Toast.makeText(ForeignForgetPasswordActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                        }
                                    });


        // 提交按钮点击监听
        outzhuce_btn_tijiao.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                // Checks run in order, email then password, and the first failure shows its toast
                // and sends nothing. The verification code field is not checked here, so an empty
                // code is still posted.
                boolean email = testEmailFormat(getEditTextData(outbackmima_edt_youryouxiang));
                if (email) {
                    boolean isPass = testPassward(getEditTextData(outbackmima_edt_setmima));
                    if (isPass) {
                        // The dialog is shown before the request so it covers the whole round
                        // trip.
                        foreignForgetDialog = LoadingDialogUtils.createLoadingDialog(ForeignForgetPasswordActivity.this);
                        backPassword_enFromKop();
                    } else {
                        Toast.makeText(ForeignForgetPasswordActivity.this, getResources().getString(R.string.lm_constant_error_password_number), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForeignForgetPasswordActivity.this, getResources().getString(R.string.lm_constant_error_email_format), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /*
        密码认证
     */
    private void backPassword_enFromKop() {
        // The reset also sends the stored login's user id. parseInt needs strUserId to be a
        // decimal int and throws otherwise. Converting it back normalises it, so "042" is sent as
        // "42".
        UserData.LoginData ld = UserData.getLoginData(this);
        int user_id = Integer.parseInt(ld.strUserId);
        String strToken = ld.strToken;
        HashMap<String, String> map1 = new HashMap<>();
        map1.put("email", getEditTextData(outbackmima_edt_youryouxiang));
        map1.put("pwd", getEditTextData(outbackmima_edt_setmima));
        map1.put("verify_code", getEditTextData(outbackmima_edt_inyanzhengma));
        map1.put("user_id", String.valueOf(user_id));
        // device_id comes from GetPostObject, next to the email, new password and code read
        // straight from the fields.
        map1.put("device_id", GetPostObject.getDeviceId(this));

        MyOkHttpUtils.getInstance().postByQueue(this,
                "http://api.store.example:81/v1/user.modifypassword_en",
                map1, Modifypassword_en.class,
                new MyOkHttpUtils.GetTextCallback<Modifypassword_en>() {
                    @Override
                    public void getText(Modifypassword_en result) {
                        // The dialog is closed first on every answer, before any message or
                        // finish.
                        LoadingDialogUtils.closeDialog(foreignForgetDialog);
                        // Code 0 shows the server message and finishes back to the caller. Any
                        // other code keeps the screen open with the input intact so the user can
                        // correct it.
                        if (result.getCode() != 0) {
                            ServerReturnMessageHelper.showServerMessage(ForeignForgetPasswordActivity.this, result.getCode(), result.getMsg());
                        } else {
                            ServerReturnMessageHelper.showServerMessage(ForeignForgetPasswordActivity.this, result.getCode(), result.getMsg());
                            finish();
                        }
                    }

                    @Override
                    public void fail() {
                        // A network failure leaves all fields filled, so submit can simply be
                        // pressed again.
                        LoadingDialogUtils.closeDialog(foreignForgetDialog);
                        Toast.makeText(ForeignForgetPasswordActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
                    }
                });

    }


}
