/*
 * Collects an email, a verification code and a password, and submits them as an email sign-up
 * together with location and country data. One TextWatcher on the three fields re-reads them after
 * every edit, flips isGetEmail to allow or block the code request, and passes the values to
 * testBtnsSatethree. The code request posts the email with type "reg", while the register button
 * checks email format, password and the agreement box before posting the full form. Location
 * callbacks from the bound MapLocationService and the pick from CountryListActivity both write
 * into mapCountry_En, which is merged into the sign-up request. On a zero result code the email is
 * saved with the stored login data, and one second later the activity finishes, returning it under
 * "LAST_USER".
 */
package com.dalmelia.learn.loginmodule.foreign;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.MyBaseActivity;
import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.bean.Emailverify;
import com.dalmelia.learn.loginmodule.bean.Signup_en;
import com.dalmelia.learn.loginmodule.service.MapLocationService;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;

import java.util.HashMap;

public class ForeignRegisterActivity extends MyBaseActivity {
    
    private ImageView outzhuce_iv_back;
    private TextView outzhuce_tv_zc;
    private TextView outzhuce_tv_country;//国家
    private ImageView outzhuce_iv_righticon;//向右的箭头
    private EditText outzhuce_edt_youryouxiang;//您的邮箱
    private EditText outzhuce_edt_inyanzhengma;//验证码
    private TextView outzhuce_tv_getyanzhengma;//获取验证码
    private TextView outzhuce_tv_qin;//"7"几秒钟后获取
    private EditText outzhuce_edt_setmima;//密码
    private ImageView outzhuce_iv_showhide;//关闭或开启显示密码
    private Button outzhuce_btn_regist;//提交
    private CheckBox outzhuce_checkbox;//同意的CheckBox
    private TextView outzhuce_tv_xieyi; // 协议
    
    private Dialog foreignRegisterDialog;
    
    /**
     * Refreshed by textWatcher on every edit; the register path does not use these copies and
     * reads the fields again through getEditTextData.
     */
    private String outyouxiang, outyanzhengma, outmima;
    
    /**
     * Starts true, so taps on the get-code label are ignored until textWatcher sees a non-empty
     * email that passes testEmailFormat and sets it to false.
     */
    private boolean isGetEmail = true;//是否邮箱获取验证码默认没有

    //位置服务连接
    private GetMessageBaidu_En getMessageBaidu_en;
    /**
     * Assigned only inside getDataFromIntert, right before it is read.
     */
    private SharedPreferences pref;

    /**
     * Matched in onActivityResult so that only results from the country picker update
     * mapCountry_En.
     */
    private static final int REQUEST_CODE_COUNTRY = 1;

    /**
     * Every key here becomes a request parameter because getDataFromIntert merges the whole map.
     * The location callback and the country picker both write "country_name", so whichever arrives
     * last wins.
     */
    private HashMap<String, String> mapCountry_En = new HashMap<String, String>(); // 位置信息
    
    /**
     * Message 1 is posted with a 1000 ms delay after a successful sign-up. The Handler is built
     * without a Looper argument, so it runs on the thread that creates the activity.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                Intent intent = new Intent();
                // The email is read when the message is handled, one second after the sign-up
                // succeeded, not at submit time.
                intent.putExtra("LAST_USER", getEditTextData(outzhuce_edt_youryouxiang));
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                break;
            }
        };
    };
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_foreign_register);
        initView();
//        位置相关代码
        Intent intent = new Intent(this,MapLocationService.class);
        getMessageBaidu_en = new GetMessageBaidu_En();
        bindService(intent, getMessageBaidu_en, Context.BIND_AUTO_CREATE);
    }

    private void initView() {
        outzhuce_iv_back = (ImageView) findViewById(R.id.head_iv_back);
        outzhuce_tv_zc = (TextView) findViewById(R.id.head_tv);
        outzhuce_tv_zc.setText(R.string.lm_register);
        outzhuce_tv_country = (TextView) findViewById(R.id.outzhuce_tv_country);
        outzhuce_iv_righticon = (ImageView) findViewById(R.id.outzhuce_iv_righticon);
        outzhuce_edt_youryouxiang = (EditText) findViewById(R.id.outzhuce_edt_youryouxiang);
        outzhuce_edt_inyanzhengma = (EditText) findViewById(R.id.outzhuce_edt_inyanzhengma);
        outzhuce_tv_getyanzhengma = (TextView) findViewById(R.id.outzhuce_tv_getyanzhengma);
        outzhuce_tv_qin = (TextView) findViewById(R.id.outzhuce_tv_qin);
        outzhuce_edt_setmima = (EditText) findViewById(R.id.outzhuce_edt_setmima);
        outzhuce_iv_showhide = (ImageView) findViewById(R.id.outzhuce_iv_showhide);
        outzhuce_btn_regist = (Button) findViewById(R.id.outzhuce_btn_tijiao);
        outzhuce_checkbox = (CheckBox) findViewById(R.id.outzhuce_checkbox);
        outzhuce_tv_xieyi = (TextView) findViewById(R.id.outzhuce_tv_xieyi);

        // The same watcher is attached to all three fields, so an edit in any of them re-evaluates
        // the code label and the button state from all current values.
        outzhuce_edt_youryouxiang.addTextChangedListener(textWatcher);
        outzhuce_edt_inyanzhengma.addTextChangedListener(textWatcher);
        outzhuce_edt_setmima.addTextChangedListener(textWatcher);
        whichIsClick();
    }

    private void whichIsClick() {

        // 返回
        outzhuce_iv_back.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        // 国家
        outzhuce_tv_country.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                // The country label and the arrow icon start the same picker with the same request
                // code, so both end in the same onActivityResult branch.
                Intent intent = new Intent(ForeignRegisterActivity.this, CountryListActivity.class);
                startActivityForResult(intent, REQUEST_CODE_COUNTRY);
            }
        });
        // 国家
        outzhuce_iv_righticon.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(ForeignRegisterActivity.this, CountryListActivity.class);
                startActivityForResult(intent, REQUEST_CODE_COUNTRY);
            }
        });
        // 获取验证码
        outzhuce_tv_getyanzhengma.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                // The guard depends only on the last textWatcher pass. An empty or badly formatted
                // email keeps isGetEmail true, and the tap does nothing.
                if (isGetEmail) {
                    return;
                }
                // The countdown starts before the request is sent. It is cancelled on a non-zero
                // code or on a network failure, and left running after a success.
                myCountsTimeDown(outzhuce_tv_getyanzhengma);
                getEmailFormkop();
            }

            private void getEmailFormkop() {
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("email", getEditTextData(outzhuce_edt_youryouxiang));
                // The type "reg" marks this as a sign-up code request. No other field besides the
                // email and device type is sent.
                map1.put("type", "reg");
                map1.put("device_type", "android");
                MyOkHttpUtils.getInstance().postByQueue(ForeignRegisterActivity.this, "http://api.learnhub.example:81/v1/user.emailverify",
                        map1,
                        Emailverify.class, new MyOkHttpUtils.GetTextCallback<Emailverify>() {

                            @Override
                            public void getText(Emailverify result) {

                                // Both branches show the server message. Only the error branch
                                // also cancels the countdown, which frees the label for another
                                // request.
                                if (result.getCode() != 0) {
                                    myCountSTimeCancle(outzhuce_tv_getyanzhengma);
                                    ServerReturnMessageHelper.showServerMessage(ForeignRegisterActivity.this,
                                            result.getCode(), result.getMsg());
                                } else {
                                    ServerReturnMessageHelper.showServerMessage(ForeignRegisterActivity.this,
                                            result.getCode(), result.getMsg());
                                }

                            }

                            @Override
                            public void fail() {
                                myCountSTimeCancle(outzhuce_tv_getyanzhengma);
                                Toast.makeText(ForeignRegisterActivity.this,
                                        getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
                            }
                        });

            }
        });
        // 是否显示密码
        outzhuce_iv_showhide.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                setEdittextShowHide(outzhuce_edt_setmima, outzhuce_iv_showhide, 0);

            }
        });

        // 注册
        outzhuce_btn_regist.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                // The checks run in order: email format, then password, then the agreement box.
                // The first failure shows its toast and no request is sent. For example, a valid
                // email with a failing password shows lm_constant_error_password_number, and the
                // checkbox is never examined.
                if (testEmailFormat(getEditTextData(outzhuce_edt_youryouxiang))) {

                	//先简单过滤密码
                    if (testPassward(getEditTextData(outzhuce_edt_setmima))) {
                        // registering needs the agreement ticked
                        if (!outzhuce_checkbox.isChecked()) {
                            Toast.makeText(ForeignRegisterActivity.this, getResources().getString(R.string.lm_me_read_agree),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The loading dialog is created just before the request and closed in both
                        // callbacks, so a success and a failure each dismiss it.
                        foreignRegisterDialog = LoadingDialogUtils.createLoadingDialog(ForeignRegisterActivity.this);
                        getDataFromIntert();
                    } else {
                        Toast.makeText(ForeignRegisterActivity.this, getResources().getString(R.string
                				.lm_constant_error_password_number), Toast
                                .LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForeignRegisterActivity.this, getResources().getString(R.string
                            .lm_constant_error_email_format), Toast
                            .LENGTH_SHORT).show();
                }
            }
        });

        // 协议
        outzhuce_tv_xieyi.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
            }
        });

    }

    private void getDataFromIntert() {

        HashMap<String, String> map1 = new HashMap<String, String>();
        // The general map goes in first, then mapCountry_En, then the explicit keys. HashMap.put
        // overwrites, so on a key clash the later source wins; an "email" from the general map
        // would be replaced by the field value.
        map1.putAll(GetPostObject.getInstance(ForeignRegisterActivity.this).getGeneralMap());
        pref = getSharedPreferences("prefone.txt",
                Context.MODE_PRIVATE);
        // If "regSource" was never stored, an empty string is sent as reg_source.
        String sss = pref.getString("regSource", "");
        // Locale.getCountry returns the region part of the locale, for example "US" for en_US, not
        // the language code, despite the key name.
        String application_language = getResources().getConfiguration().locale.getCountry();

        map1.putAll(mapCountry_En);
        map1.put("application_language", application_language);
        map1.put("reg_source", sss);
        map1.put("email", getEditTextData(outzhuce_edt_youryouxiang));
        map1.put("pwd", getEditTextData(outzhuce_edt_setmima));
        map1.put("verify_code", getEditTextData(outzhuce_edt_inyanzhengma));
        MyOkHttpUtils.getInstance().postByQueue(ForeignRegisterActivity.this, "http://api.learnhub.example:81/v1/user.signup_en",
                map1,
                Signup_en.class, new MyOkHttpUtils.GetTextCallback<Signup_en>() {

                    @Override
                    public void getText(Signup_en result) {
                        LoadingDialogUtils.closeDialog(foreignRegisterDialog);

                        // Any non-zero code only shows the message and leaves the form usable. A
                        // zero code also saves the account and schedules the finish.
                        if (result.getCode() != 0) {
                            ServerReturnMessageHelper.showServerMessage(ForeignRegisterActivity.this, result.getCode(),
                                    result.getMsg());
                        } else {
                            ServerReturnMessageHelper.showServerMessage(ForeignRegisterActivity.this, result.getCode(),
                                    result.getMsg());
                            SaveUseMessage_EN();
                            // The register button and back arrow are turned off during the
                            // one-second delay, so the form cannot be resubmitted or left through
                            // the arrow before the handler sets the result.
                            outzhuce_btn_regist.setEnabled(false);
                            outzhuce_iv_back.setClickable(false);
                            handler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }

                    @Override
                    public void fail() {
                        LoadingDialogUtils.closeDialog(foreignRegisterDialog);

                        Toast.makeText(ForeignRegisterActivity.this, getResources().getString(R.string
                                .lm_check_net), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private TextWatcher textWatcher = new TextWatcher() {

        // 输入完成后，Editable 为最终 text，输入过程中不断调用

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // All three fields are re-read whichever one changed; the Editable argument is not used.
        public void afterTextChanged ( Editable s ) {

            outyouxiang = outzhuce_edt_youryouxiang.getText().toString();
            outyanzhengma = outzhuce_edt_inyanzhengma.getText().toString();
            outmima = outzhuce_edt_setmima.getText().toString();

            // The empty check runs before testEmailFormat, so a blank field always ends in the
            // grey, blocked state without calling the format check.
            if (!outyouxiang.equals("") && testEmailFormat(getEditTextData(outzhuce_edt_youryouxiang))) {
                outzhuce_tv_getyanzhengma.setTextColor(Color.BLACK);
                isGetEmail = false;
            } else {
                outzhuce_tv_getyanzhengma.setTextColor(Color.parseColor("#848b9a"));
                isGetEmail = true;
            }
            // The button state is recomputed from the fresh copies of all three values.
            testBtnsSatethree(outyouxiang, outyanzhengma, outmima, outzhuce_btn_regist);
        }

    };
    
    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the field after unbinding means a later onStop does not unbind a second time;
        // unbindService throws IllegalArgumentException for a connection that is not bound.
        if (getMessageBaidu_en != null){
            unbindService(getMessageBaidu_en);
            getMessageBaidu_en = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果是从国家列表再回来
        if (REQUEST_CODE_COUNTRY == requestCode && RESULT_OK == resultCode) {
            
            String city = data.getStringExtra("city");
            // The "english" extra goes into the request map, while the "city" extra is only shown.
            // This pick replaces any country_name set earlier by the location callback.
            mapCountry_En.put("country_name", data.getStringExtra("english"));
            outzhuce_tv_country.setText(city);
        }
    }
    
    /**
     * 保存账户信息 国际
     * */
    private void SaveUseMessage_EN() {
        // The stored user id and token are kept unchanged, and only the account name is replaced
        // by the registered email.
        UserData.LoginData ld = UserData.getLoginData(this);
        UserData.setLoginData(this, ld.strUserId, getEditTextData(outzhuce_edt_youryouxiang), ld.strToken);
    }


    //接收定位服务回调
    class GetMessageBaidu_En implements ServiceConnection {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes MapLocationService returns its MapDataBinder from onBind. The
            // callback set here keeps writing into mapCountry_En for as long as the service calls
            // it.
            MapLocationService.MapDataBinder  binder = (MapLocationService.MapDataBinder) service;
            binder.setMapData(new MapLocationService.MapData() {

                    /**
                     * @param latitude  维度
                     * @param longitude 经度
                     * @param province  省份
                     */
                @Override
                public void getMapData(double latitude, double longitude, String province, String district, String
                        countryCode_En, String country, String cityCode_En, String city) {

                    Log.d("baidu", latitude + " foreign   " + longitude + "    " + province + "  " + district);
                    // Coordinates are stored longitude first. For example, latitude 39.9 and
                    // longitude 116.4 give "116.4,39.9".
                    mapCountry_En.put("map_coordinates", longitude + "," + latitude);
                    mapCountry_En.put("country_code", countryCode_En);
                    mapCountry_En.put("country_name", country);
                    mapCountry_En.put("city_name", city);
                    mapCountry_En.put("city_code", cityCode_En);
                }

                    /**
                     * 0 表示没有获取到
                     * @param localPlace
                     */
                @Override
                public void getInOrForeign(int localPlace) {
                    // A value of 0 is skipped, so any stored location is kept. Any other value is
                    // saved as its decimal string, so 2 becomes "2".
                    switch (localPlace) {
                        case 0: //没有获取到为默认
                            break;
                        default:
                            LocationPlace.setLocation(ForeignRegisterActivity.this, String.valueOf(localPlace));//得到手机码

                            break;
                    }
                }
            });
        }

        /**
         * Nothing is cleared on disconnect; values already in mapCountry_En stay and are still
         * sent with the sign-up.
         */
        public void onServiceDisconnected(ComponentName name) {
        }

    }


}
