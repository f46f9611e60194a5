/*
 * Signs a user in with email and password and reports the outcome to whoever started this screen,
 * through setResult. Launch extras decide how the switch-to-domestic link behaves, and the skip
 * checkbox is restored from LocationPlace and saved again when the user skips. The login button
 * posts the credentials. On success the login data is stored, and the screen either returns
 * loginState 1 at once or, when the returned nick name is empty, first opens LoginSuccessActivity
 * and waits for its result. onActivityResult relays results from domestic login (96), registration
 * (98) and profile completion (101), and result code 102 marks a skipped or abandoned login.
 */
package com.dalmelia.learn.loginmodule.foreign;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.LoginActivity;
import com.dalmelia.learn.loginmodule.LoginSuccessActivity;
import com.dalmelia.learn.loginmodule.MyBaseActivity;
import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.bean.Login_en;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;

import java.util.HashMap;

/**
 * 国外登陆
 */
public class ForeignLoginActivity extends MyBaseActivity {

    /**
     * Extra key under which the login state string is returned to the caller.
     */
    private static final String STRKEY = "loginState";
    private String string_mima; // 登陆密码
    private String string_uesr; // 登陆用户名
    private EditText outdenglu_edt_user;
    private EditText outdenglu_edt_mima;
    private Button outdenglu_btn_login; // 登陆按钮
    private ImageView outdenglu_iv_back;
    private ImageView outdenglu_iv_showhidemima; // 显示与隐藏，背景切换
    private TextView outdenglu_btn_regist;
    private TextView outdenglu_tv_wangjimima;
    private TextView outdenglu_tv_skipdalu;
    /**
     * Loading dialog opened on the login click and closed in both callbacks of the login request.
     */
    private Dialog forignDialog;
    /**
     * True when launched with isINtoOUTtf; then the domestic link just finishes instead of opening
     * another LoginActivity.
     */
    private boolean isINtoOUT;
    private int mLocationInfo; // 接收启动的位置
    private Button mSkipLogin;
    private CheckBox mNotShowLoginAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_foregin_login);
        // Missing extras fall back to false and 0.
        isINtoOUT = getIntent().getBooleanExtra("isINtoOUTtf", false);
        mLocationInfo = getIntent().getIntExtra("foreignlogin_show_skip_btn", 0);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 头部
        outdenglu_iv_back = (ImageView) findViewById(R.id.head_iv_back);

        // The header back arrow is hidden, so the user leaves through system back, skip, or one of
        // the result paths.
        outdenglu_iv_back.setVisibility(View.INVISIBLE);
        // 主体
        outdenglu_edt_user = (EditText) findViewById(R.id.outdenglu_edt_user);
        outdenglu_btn_regist = (TextView) findViewById(R.id.outdenglu_btn_regist);
        // setFlags replaces the paint flags with the underline flag, so the text is drawn
        // underlined like a link.
        outdenglu_btn_regist.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        outdenglu_btn_login = (Button) findViewById(R.id.outdenglu_btn_login);
        outdenglu_tv_wangjimima = (TextView) findViewById(R.id.outdenglu_tv_wangjimima);
        outdenglu_tv_skipdalu = (TextView) findViewById(R.id.outdenglu_tv_skipdalu);
        outdenglu_tv_skipdalu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        outdenglu_edt_mima = (EditText) findViewById(R.id.outdenglu_edt_mima);
        outdenglu_iv_showhidemima = (ImageView) findViewById(R.id.outdenglu_iv_showhidemima);

        mSkipLogin = (Button) findViewById(R.id.btn_skip_login);//跳过登陆
        mNotShowLoginAgain = (CheckBox) findViewById(R.id.checkbox_skip_login);//以后不在显示

        // The stored string "checkedds" pre-ticks the box; any other stored value leaves it
        // unticked.
        if (LocationPlace.getCheckBoxState(this).mCheckBoxState.equals("checkedds"))
            mNotShowLoginAgain.setChecked(true);

        // Prefills the user field with the last stored user name, but only if that name passes the
        // email check.
        String localdengluuser = UserData.getLoginData(this).strUserName;
        if (testEmailFormat(localdengluuser)) {
            outdenglu_edt_user.setText(localdengluuser);
        }
//      给EditText设置监听器
        outdenglu_edt_mima.addTextChangedListener(textWatcher);
        // Both fields share one watcher, which re-reads both values after every edit.
        outdenglu_edt_user.addTextChangedListener(textWatcher);
        viewIsClick();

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
            string_mima = outdenglu_edt_mima.getText().toString();
            string_uesr = outdenglu_edt_user.getText().toString();
            // Argument order is password first, then user name.
            testBtnsSatetwo(string_mima, string_uesr, outdenglu_btn_login);

        }
    };

    /*
    返回键事件
     */
    @Override
    public void onBackPressed() {
        // Result 102 tells the caller the user left without logging in; skip uses the same code,
        // and it is also relayed from the domestic screen.
        setResult(102);
        finish();
    }

    /*
        监听事件
     */
    private void viewIsClick() {
        //跳过登陆
        mSkipLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The checkbox choice is saved only here, as "checkedds" or "normal"; leaving by
                // back or by logging in does not store it.
                if (mNotShowLoginAgain.isChecked())
                    LocationPlace.setCheckBoxState(ForeignLoginActivity.this, "checkedds");
                else
                    LocationPlace.setCheckBoxState(ForeignLoginActivity.this, "normal");
                setResult(102);
                finish();
            }
        });
        // 返回按钮事件
        outdenglu_iv_back.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {

            }
        });

        // 注册按钮事件
        outdenglu_btn_regist.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(ForeignLoginActivity.this, ForeignRegisterActivity.class);
                // Registration is awaited on request 98 so the registered email can be put back
                // into the user field.
                startActivityForResult(intent, 98);
            }
        });
        // 国外登陆事件
        outdenglu_btn_login.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                // Only the email format is checked here before posting.
                boolean istrue = testEmailFormat(getEditTextData(outdenglu_edt_user));
                if (istrue) {
                    forignDialog = LoadingDialogUtils.createLoadingDialog(ForeignLoginActivity.this);
                    outLoginDataFromkop();
                } else {
                    Toast.makeText(ForeignLoginActivity.this, getResources().getString(R.string.lm_constant_error_email_format), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 忘记密码按钮事件
        outdenglu_tv_wangjimima.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                // Forgot-password opens without a request code, so this screen stays underneath
                // and gets no result from it.
                skipToOtherActivity(ForeignLoginActivity.this,ForeignForgetPasswordActivity.class);

            }
        });
        // 跳到国内
        outdenglu_tv_skipdalu.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                // If launched with isINtoOUTtf, finishing is enough. Otherwise LoginActivity is
                // opened with isOUTtoINtf set and awaited on request 96 so its result can be
                // relayed.
                if (isINtoOUT) {
                    finish();
                } else {
                    Intent intent = new Intent(ForeignLoginActivity.this, LoginActivity.class);
                    intent.putExtra("isOUTtoINtf", true);
                    startActivityForResult(intent, 96);
                }
            }
        });
        // 显示与隐藏
        outdenglu_iv_showhidemima
                .setOnClickListener(new NoDoubleClickListener() {

                    @Override
                    protected void onNoDoubleClick(View v) {
                        setEdittextShowHide(outdenglu_edt_mima,
                                outdenglu_iv_showhidemima, 1);
                    }
                });

    }


    // 国外登陆（kop）
    private void outLoginDataFromkop() {
        HashMap<String, String> map1 = new HashMap<>();
        // Common fields from getGeneralMap go in first, so the email and pwd put after them
        // replace any entries with the same keys.
        map1.putAll(GetPostObject.getInstance(this).getGeneralMap());
        map1.put("email", getEditTextData(outdenglu_edt_user));
        map1.put("pwd", getEditTextData(outdenglu_edt_mima));
        MyOkHttpUtils.getInstance().postByQueue(this,
                "http://api.store.example:81/v1/user.login_en",//国外登录
                map1, Login_en.class,
                new MyOkHttpUtils.GetTextCallback<Login_en>() {


                    @Override
                    public void getText(Login_en result) {
                        LoadingDialogUtils.closeDialog(forignDialog);
                        // On refusal the password is cleared, the email is kept and the server
                        // message is shown.
                        if (result.getCode() != 0) {
                            outdenglu_edt_mima.setText("");
                            ServerReturnMessageHelper.showServerMessage(ForeignLoginActivity.this, result.getCode(), result.getMsg());
                        }else {
                            // Login data is saved in this branch before any navigation. A
                            // non-empty nick name returns loginState 1 at once; an empty one sends
                            // the user to complete the profile on request 101.
                            Boolean isSkip = testUserMessageExists(result);
                            ServerReturnMessageHelper.showServerMessage(ForeignLoginActivity.this, result.getCode(), result.getMsg());
                            SaveUseMessage_EN(result);

                            if (isSkip) {
                                settingRestultData(STRKEY, "1", RESULT_OK);
                                finish();
                            } else {
                                // 跳转到完善信息页面
                                Intent intent = new Intent(ForeignLoginActivity.this, LoginSuccessActivity.class);
                                startActivityForResult(intent, 101);
                            }
                        }

                        }
                        // True when the returned nick name is anything but the empty string;
                        // getData and its nick name must be non-null for this check to run.
                        private  boolean testUserMessageExists(Login_en result){
                            boolean isSkip ;
                            if (!result.getData().getNick_name().equals("")) {
                                isSkip = true;
                            }    else {
                                isSkip = false;
                            }
                            return isSkip;
                        }

                    @Override
                    public void fail() {
                        LoadingDialogUtils.closeDialog(forignDialog);
                        UserData.LoginData ld = UserData.getLoginData(ForeignLoginActivity.this);
                        // A failed request with a stored token still counts as logged in, and the
                        // caller gets loginState 1. Only with an empty stored token is the
                        // password cleared and a network toast shown.
                        if (ld.strToken.equals("")) {
                            outdenglu_edt_mima.setText("");
                            Toast.makeText(ForeignLoginActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_LONG).show();
                        }else {
                            settingRestultData(STRKEY, "1", RESULT_OK);
                            finish();
                        }
                    }
                });
    }

    //处理返回结果

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match the startActivityForResult calls above: 96 domestic login, 98
        // registration, 101 profile completion.
        switch (requestCode) {
            case 96: //国内登录返回
                if (resultCode == RESULT_OK) {
                    // The domestic screen's own loginState value is forwarded unchanged, then
                    // clearPref runs before finishing.
                    settingRestultData(STRKEY, data.getStringExtra(STRKEY), RESULT_OK);
                    clearPref();
                    finish();
                }
                // Skip or back on the domestic screen is passed on as 102 to this screen's caller.
                if (resultCode == 102) {
                    setResult(102);
                    finish();
                }
                break;
            case 98: //注册返回
                if (resultCode == RESULT_OK) {
                    // The LAST_USER extra from registration becomes the user field text; setText
                    // also fires the watcher, so the button state is refreshed.
                    outdenglu_edt_user.setText(data.getStringExtra("LAST_USER"));
                }
                break;
            case 101:
                // 完善信息返回
                if (resultCode == RESULT_OK) {
                    // Profile completed: report loginState 1, as a direct login with a nick name
                    // does; any other result leaves the user on this screen.
                    settingRestultData(STRKEY, "1", RESULT_OK);
                    clearPref();
                    finish();
                }
                break;
        }
    }

    /*
      跳转方法
     */
    private void skipToOtherActivity(Context context ,Class<?> activtyclass){
        // Plain start with no request code, so nothing from this activity reaches
        // onActivityResult.
        Intent intent1 = new Intent(context,activtyclass);
        startActivity(intent1);
    }



    /*
        操作sp
     */

    private void SaveUseMessage_EN(Login_en result) {
        // Stores the server's user id and token together with the email typed in the field, not
        // one returned by the server; the forgot-password screen later reads this stored user id.
        UserData.setLoginData(this, String.valueOf(result.getUser_id()), getEditTextData(outdenglu_edt_user),result.getToken());
    }


}
