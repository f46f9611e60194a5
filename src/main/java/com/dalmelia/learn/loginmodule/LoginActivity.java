/*
 * Runs the phone-number login screen and reports the outcome to the activity that started it
 * through setResult under the key loginState. On creation it reads a cached location flag; if none
 * is cached, it binds MapLocationService so the flag arrives later through a callback. On every
 * resume, a stored non-empty token ends the screen at once as a success. A login posts the number
 * and password, stores the returned id and token, then either finishes or opens
 * LoginSuccessActivity when the account has no nick name. The register, foreign-login and profile
 * screens report back through onActivityResult, keyed by request codes 99, 97 and 100.
 */
package com.dalmelia.learn.loginmodule;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.bean.Login;
import com.dalmelia.learn.loginmodule.foreign.ForeignLoginActivity;
import com.dalmelia.learn.loginmodule.service.MapLocationService;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;
import com.dalmelia.apdemo.util.GlobalConfig;

import java.util.HashMap;

/**
 * The caller sees result code 102 with no data when the user leaves through the skip button or the
 * back key, or when the foreign screen itself returned 102.
 */
public class LoginActivity extends MyBaseActivity {
    /**
     * 获取定位相关的服务的连接
     */
    private GetInfoFromBDloaction infoFromBDloaction;

    /**
     * 是否和定位相关的服务时绑定状态
     */
    private boolean isServiceBind = false;

    /**
     * 是否从海外登录页跳转过来的标识
     */
    private boolean mIsForeignToLocal;

    /**
     * 跳转到注册页面
     */
    private TextView mRegisterButton;

    /**
     * 登录按钮
     */
    private Button mLoginButton;

    /**
     * skip login
     */
    private Button mSkipLoginBtn;

    /**
     * 忘记密码,跳转到找回页面
     */
    private TextView mForgetPwd;

    /**
     * 跳转到海外登录页面
     */
    private TextView mSkipToForeign;

    /**
     * 第三方登录
     */
    private ImageView mThirdPartyLogin;

    /**
     * 返回按鈕
     */
    private ImageView mBack;

    /**
     * 账号
     */
    private EditText mAccountPhoneNum;

    /**
     * 密码
     */
    private EditText mPassword;

    /**
     * 管理密码的是否明文显示
     */
    private ImageView mPwdShowHide;

    /**
     * 登录的时候用到的loadingDialog
     */
    private Dialog mLoginDialog;

    /**
     * 返回结果中登录状态的key
     */
    private static final String STRKEY = "loginState";

    /**
     * 本地,海外标记信息
     */
    private int mLocationInfo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_login);
        // The shared package name is filled only when nothing has set it yet, so a value set
        // earlier is kept.
        if (GlobalConfig.APP_PACKAGE_NAME == null || GlobalConfig.APP_PACKAGE_NAME.isEmpty()) {
            GlobalConfig.APP_PACKAGE_NAME = getPackageName();
        }
        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // True when the foreign login screen opened this one; the foreign link then just finishes
        // back to it instead of stacking another foreign screen.
        mIsForeignToLocal = getIntent().getBooleanExtra("isOUTtoINtf", false);
        checkNeedStartBDservice();
        initView();
    }

    /**
     * 用于海外版下,是否现实skip页面的
     */
    private void checkNeedStartBDservice() {
        // 先判断是否有缓存的，如果有就不请求定位信息
        LocationPlace.LocationData ld = LocationPlace.getLocation(this);
                // The cached flag is used only when it is exactly "1" or "2"; null or any other
                // text leaves mLocationInfo at 0. Example: cached "2" sets 2 and skips binding,
                // cached "3" keeps 0 and binds the service.
                if (ld.locationWhere != null) {
                    String testString = ld.locationWhere;
                    if (testString.equals("1") || testString.equals("2")) {
                     mLocationInfo = Integer.parseInt(testString);
            }
        }
        // 0 means no usable cached value, so the flag has to come from the location service
        // instead.
        if(mLocationInfo==0){
            startBDlocation();
        }
    }
    /**
     * 开启定位服务
     */
    private void startBDlocation() {
        Intent intent = new Intent(LoginActivity.this, MapLocationService.class);
        infoFromBDloaction = new GetInfoFromBDloaction();
        // The flag is raised before the bind call and never lowered; onStop relies on
        // infoFromBDloaction being set to null to unbind only once.
        isServiceBind = true;
        // BIND_AUTO_CREATE creates the service if needed; the answer arrives later in
        // onServiceConnected, so mLocationInfo stays 0 until the callback runs.
        bindService(intent, infoFromBDloaction, Context.BIND_AUTO_CREATE);
    }

    /**
     * 获取定位的回调
     */

    class GetInfoFromBDloaction implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MapLocationService.MapDataBinder mapData = (MapLocationService.MapDataBinder) service;
            // 必须设置接口的回调
            mapData.setMapData(new MapLocationService.MapData() {
                @Override
                public void getMapData(double latitude, double longitude, String province, String district,
                                       String countryCode, String country, String cityCode, String city) {
                    Log.d("tmd", " 登陆主界面的" + latitude + "    " + longitude + "    " + province + "  " + district);
                }

                @Override
                public void getInOrForeign(int localPlace) {
                    // Replaces the 0 left by checkNeedStartBDservice; this is the value the
                    // foreign link later passes on as foreignlogin_show_skip_btn.
                    mLocationInfo = localPlace;
                    Log.d("tmd", " 登陆主界面的    localPlace == " + localPlace);
                }

            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before this when a child screen closes, so its handling comes
        // first. Once a login has stored a non-empty token, returning here finishes with success
        // even if the child screen did not return RESULT_OK.
        checkTokenValidity();
    }

    /**
     * 本地已有token时直接返回登录成功，返回是否还需要登录
     */
    private boolean checkTokenValidity() {
        boolean needt2login = true;
        UserData.LoginData ld = UserData.getLoginData(LoginActivity.this);
        String tokenData = ld.strToken;
        // Any non-empty stored token counts as logged in; it is not checked with the server here.
        if (!tokenData.isEmpty()) {
            // token did not timed out
            settingRestultData(STRKEY,"1",Activity.RESULT_OK);
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.lm_login_completed), Toast.LENGTH_LONG).show();
            finish();
            needt2login = false;
        }
        return needt2login;
    }


    private void initView() {
        mBack = (ImageView) findViewById(R.id.head_iv_back);
        // With the back icon hidden, the screen is left through the skip button or the back key.
        mBack.setVisibility(View.INVISIBLE);
        mAccountPhoneNum = (EditText) findViewById(R.id.edt_user_account_number);
        mRegisterButton = (TextView) findViewById(R.id.tv_regist);
        mRegisterButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        mLoginButton = (Button) findViewById(R.id.btn_login);
        mSkipLoginBtn = (Button) findViewById(R.id.btn_skip_login);
        mForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        mSkipToForeign = (TextView) findViewById(R.id.indenglu_tv_skiphaiwai);
        mSkipToForeign.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mThirdPartyLogin = (ImageView) findViewById(R.id.iv_third_party_login);
        mPassword = (EditText) findViewById(R.id.edt_pwd);
        mPwdShowHide = (ImageView) findViewById(R.id.iv_pwd_showhide);
        String locaUserData = UserData.getLoginData(LoginActivity.this).strUserName;
        // Prefills the account only when the stored user name passes the phone-number check; any
        // other stored name leaves the field empty.
        if (testPhoneNumber(locaUserData)) {
            mAccountPhoneNum.setText(locaUserData);
        }
        // Both fields share one watcher, so editing either one re-evaluates the login button from
        // both texts.
        mPassword.addTextChangedListener(textWatcher);
        mAccountPhoneNum.addTextChangedListener(textWatcher);
        viewClickListener();
    }

    /**
     * TEST HAVE INPUT DATA BUTTON LIGHT NOT
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both fields are read instead of s, because the changed Editable may belong to either
            // field.
            String pwdData = mPassword.getText().toString();
            String userData = mAccountPhoneNum.getText().toString();
            // The base-class helper testBtnsSatetwo receives both texts and the login button to
            // update the button state.
            testBtnsSatetwo(pwdData, userData, mLoginButton);
        }

    };

    private void viewClickListener() {
        mSkipLoginBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Same exit as the back key: result 102, clearPref, then finish.
                setResult(102);
                clearPref();
                finish();
            }
        });

        mBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
            }
        });
        mRegisterButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // Request code 99: on RESULT_OK, onActivityResult fills the account field from the
                // stored user name.
                startActivityForResult(intent, 99);
            }
        });
        mLoginButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The number is checked on every click; only a valid one opens the loading dialog
                // and posts the login.
                boolean testTelPhoneNumber = testPhoneNumber(getEditTextData(mAccountPhoneNum));
                if (testTelPhoneNumber) {
                    // The dialog is kept in mLoginDialog so that both callbacks of loginSubmit can
                    // close it.
                    mLoginDialog = LoadingDialogUtils.createLoadingDialog(LoginActivity.this);
                    loginSubmit();
                } else {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.lm_constant_error_photo_number), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mSkipToForeign.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mIsForeignToLocal) {
                    finish();
                } else {
                    Intent intent = new Intent(LoginActivity.this, ForeignLoginActivity.class);
                    intent.putExtra("isINtoOUTtf", true);
                    // mLocationInfo may still be 0 here if the location service has not answered
                    // yet.
                    intent.putExtra("foreignlogin_show_skip_btn", mLocationInfo);
                    // Request code 97: onActivityResult passes the foreign screen's result on to
                    // this screen's caller.
                    startActivityForResult(intent, 97);
                }
            }
        });
        mThirdPartyLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

            }
        });
        // This listener is a plain OnClickListener, without the NoDoubleClickListener wrapper used
        // by the other controls.
        mForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToOtherActivity(LoginActivity.this, ForgetPasswordActivity.class);
            }
        });
        mPwdShowHide.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                setEdittextShowHide(mPassword, mPwdShowHide, 1);
            }
        });
    }

    private void loginSubmit() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The general fields from GetPostObject go in first, so mobile and pwd, put afterwards,
        // overwrite any keys of the same name.
        map.putAll(GetPostObject.getInstance(LoginActivity.this).getGeneralMap());
        map.put("mobile", getEditTextData(mAccountPhoneNum));
        map.put("pwd", getEditTextData(mPassword));
        MyOkHttpUtils.getInstance().postByQueue(LoginActivity.this, "http://api.eduhub.example:81/v1/user.login", map, Login.class, new MyOkHttpUtils.GetTextCallback<Login>() {
            @Override
            public void getText(Login result) {
                LoadingDialogUtils.closeDialog(mLoginDialog);
                // A non-zero code is a refused login: the password is cleared, the server message
                // is shown, and the screen stays open.
                if (result.getCode() != 0) {//登录失败
                    mPassword.setText("");
                    ServerReturnMessageHelper.showServerMessage(LoginActivity.this, result.getCode(), result.getMsg());
                } else {
                    // A non-empty nick name lets the screen finish at once; an empty one ("")
                    // sends the user to LoginSuccessActivity to fill in the profile.
                    Boolean isSkipToMessage = testUserMessageExists(result);//测试是否有用户信息
                    ServerReturnMessageHelper.showServerMessage(LoginActivity.this, result.getCode(), result.getMsg());
                    // Saved before either branch, so once the token is stored, a later onResume
                    // will also finish this screen.
                    SaveUseMessage(result);//保存用户信息
                    if (isSkipToMessage) {
                        Intent intent = new Intent();
                        intent.putExtra(STRKEY, "1");
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = new Intent(LoginActivity.this, LoginSuccessActivity.class);
                        // Request code 100: case 100 in onActivityResult finishes with success
                        // when that screen returns RESULT_OK.
                        startActivityForResult(intent, 100);
                    }
                }
            }

            private boolean testUserMessageExists(Login result) {
                String userName = result.getData().getNick_name();//获取user昵称
                return !userName.equals("");
            }

            @Override
            public void fail() {
                LoadingDialogUtils.closeDialog(mLoginDialog);
                // On failure, a token left from an earlier login counts as logged in and the
                // screen finishes with success. Only when no token is stored does the user see the
                // network message and a cleared password.
                UserData.LoginData ld = UserData.getLoginData(LoginActivity.this);
                String tokenString = ld.strToken;
                if (tokenString.equals("")) {
                    mPassword.setText("");
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_LONG).show();
                } else {
                    settingRestultData(STRKEY,"1",Activity.RESULT_OK);
                    finish();
                }

            }
        });
    }

    private void skipToOtherActivity(Context c, Class<?> activtyclass) {
        Intent intent = new Intent(c, activtyclass);
        startActivity(intent);
    }


    private void SaveUseMessage(Login result) {
        // The stored account is the number typed in the field, not a value from the reply; the
        // user id is turned into text with String.valueOf.
        UserData.setLoginData(LoginActivity.this, String.valueOf(result.getUser_id()), getEditTextData(mAccountPhoneNum), result.getToken());
    }

    @Override
    public void onBackPressed() {
        // The back key ends the screen the same way as the skip button.
        setResult(102);
        clearPref();
        finish();
    }

    // 返回成功的
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case matches the request code of one child screen: 100 profile, 99 register, 97
        // foreign login. Other codes are ignored.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    settingRestultData(STRKEY,"1",Activity.RESULT_OK);
                    clearPref();
                    finish();
                }
                break;
            case 99:
                if (resultCode == Activity.RESULT_OK) {
                    String usr = UserData.getLoginData(this).strUserName;
                    mAccountPhoneNum.setText(usr);
                }
                break;
            case 97:
                if (resultCode == Activity.RESULT_OK) {
                    // The foreign screen's loginState value is forwarded unchanged, so the caller
                    // sees whatever state that screen reported.
                    String data1 = data.getStringExtra(STRKEY);
                    settingRestultData(STRKEY,data1,Activity.RESULT_OK);
                    clearPref();
                    finish();
                }
                // A 102 from the foreign screen is passed on, so leaving there without logging in
                // also closes this screen.
                if(resultCode==102){
                    setResult(102);
                    finish();
                }
                break;

        }
    }

    /**
     * 关闭定位服务
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds at most once. Because binding happens only from onCreate, a screen that is shown
        // again after onStop gets no further location callbacks.
        if (infoFromBDloaction != null && isServiceBind) {
            unbindService(infoFromBDloaction);
            infoFromBDloaction = null;
       }
    }
}
