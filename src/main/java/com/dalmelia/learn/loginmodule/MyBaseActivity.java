/*
 * Base activity for the login screens that adds shared helpers and locks the screen orientation.
 * onCreate reads an "orientation" value from the private "prefone.txt" preferences and passes it
 * to setScreenOrienta. Subclasses get a password visibility toggle, a start and cancel pair for
 * the verification-code countdown, button enabling from field contents, and format checks that all
 * go through one lazily created MatchEditText. myCountSTimeCancle uses the timer made by
 * myCountsTimeDown, so start must be called before cancel.
 */
package com.dalmelia.learn.loginmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.learn.loginmodule.utils.MatchEditText;
import com.dalmelia.learn.loginmodule.utils.YzmCountTimesDown;

import java.io.File;

public class MyBaseActivity extends Activity {

    // 首次以 isonCreate == 1 调用时的标记
    private int counts = 1;

    /**
     * The visibility that the next setEdittextShowHide call applies: false masks the password and
     * true shows it. Each call flips it after applying.
     */
    private boolean showorhide;
    // 获取验证码倒计时
    private YzmCountTimesDown yzmCountTimesDown;

    private MatchEditText matchEditText;


    // 存屏幕方向和注册来源
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置屏幕样式 ,sharedprefrence 懒加载,获取指定文件对象和编辑器对象
        if (pref == null) {
            // This runs only once per instance, because pref is null only on the first onCreate,
            // and the editor is kept for clearPref.
            pref = getSharedPreferences("prefone.txt", MODE_PRIVATE);
            editor = pref.edit();
        }

        String orientation = pref.getString("orientation","");
        // An empty string is the default when the key is missing, so no orientation is requested
        // and the system default stays.
        if(orientation.equals("")){
            Log.d("screenstate", "数据为空");
        }else {
            //设置屏幕样式
            setScreenOrienta(orientation);
        }
    }

    //清空注册来源
    protected void clearPref() {
        if (pref != null && editor != null) {
            // Writes an empty value instead of removing the key, which readers that default to ""
            // treat the same way; commit writes synchronously.
            editor.putString("regSource", "");
            editor.commit();
        }
    }

    // 设置密码显示隐藏
    protected void setEdittextShowHide(EditText edtS, ImageView ivShowhide,
                                       int isonCreate) {
        // 首次以 isonCreate == 1 调用时切换为显示明文
        if (isonCreate == 1 && counts == 1) {
            counts = 1;
            showorhide = true;
            counts = 0;
        }

        // Trace: with showorhide false, the first call with 0 masks the text, shows the closed eye
        // and sets showorhide to true. The next call then shows plain text with the open eye and
        // sets it back to false.
        if (!showorhide) {
            // 隐藏
            edtS
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
            ivShowhide.setImageResource(R.mipmap.lm_mimaeyeclose);
            showorhide = (showorhide == false) ? true : false;
        } else {
            // 显示
            edtS.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            showorhide = (showorhide == false) ? true : false;
            ivShowhide.setImageResource(R.mipmap.lm_mimaeyeopen);

        }
    }

    protected void myCountsTimeDown(TextView textView) {
        // Each call makes a new timer and replaces the field, so myCountSTimeCancle reaches only
        // the latest one.
        yzmCountTimesDown = new YzmCountTimesDown(textView, 60000, 1000, this);
        yzmCountTimesDown.start();
    }

    /**
     * Stops the countdown, restores the grey colour and the "get code" label, and makes the link
     * clickable again so the user can ask again.
     */
    protected void myCountSTimeCancle(TextView yzmTextview) {
        yzmCountTimesDown.cancel();
        yzmTextview.setTextColor(Color.parseColor("#848b9a"));
        String getverificationcode = getResources().getString(
                R.string.lm_get_verification_code);

        yzmTextview.setText(getverificationcode);
        yzmTextview.setClickable(true);
    }

    protected void settingRestultData(String str_key, String str_value, int CodeResult) {
        Intent intent = new Intent();
        intent.putExtra(str_key, str_value);
        // The intent carries one extra under the caller's key, and the caller chooses the result
        // code.
        setResult(CodeResult, intent);
    }

    protected void testBtnsSatetwo(String st1, String st2, Button btn) {

        // Only an exact empty string counts as missing, so a field holding just spaces still
        // enables the button.
        if (!st1.equals("") && !st2.equals("")) {

            btn.setEnabled(true);

        } else {
            btn.setEnabled(false);
        }
    }

    protected void testBtnsSatethree(String st1, String st2, String st3,
                                     Button btn) {

        if (!st1.equals("") && !st2.equals("") && !st3.equals("")) {

            btn.setEnabled(true);

        } else {
            btn.setEnabled(false);
        }
    }

    /**
     * The one MatchEditText made here is reused by all four format checks.
     */
    protected boolean testPassward(String password) {
        if (null == matchEditText) {
            matchEditText = new MatchEditText();
        }

        return matchEditText.checkPassword(password);
    }

    protected boolean testPhoneNumber(String phoneNum) {
        if (null == matchEditText) {
            matchEditText = new MatchEditText();
        }
        return matchEditText.checkMobile(phoneNum);
    }

    protected boolean testEmailFormat(String email) {
        if (null == matchEditText) {
            matchEditText = new MatchEditText();
        }
        return matchEditText.checkEmail(email);
    }

    // 测试国际手机格式
    protected boolean testPhoneNumBer_en(String email) {

        if (null == matchEditText) {
            matchEditText = new MatchEditText();
        }
        return matchEditText.checkMobile_En(email);
    }

    protected String getEditTextData(EditText mEditText) {
        String editTextName = mEditText.getText().toString();

        return editTextName;
    }

    // 安装
    public static void install(Context mContext, String mUrl) {
        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        // Builds a file URI from the plain path and asks the system to open it as an Android
        // package.
        localIntent.setDataAndType(Uri.fromFile(new File(mUrl)),
                "application/vnd.android.package-archive");
        mContext.startActivity(localIntent);
    }

    // 判断图片是否存在
    public boolean testPhotoExist(String newStr) {
        // 得到图片的路径
        File path1 = new File(newStr);

        // 判断路径是否存在
        boolean photoError = path1.exists();

        return photoError;

    }

    //设置横竖屏
    public void setScreenOrienta(String orientation) {
        // Only "0" gives landscape; any other non-empty value, for example "1", gives portrait.
        if (orientation.equals("0")) {
            Log.d("screenstate", "设置了屏幕横屏");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            Log.d("screenstate", "设置了屏幕竖屏");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
