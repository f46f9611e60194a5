/*
 * Checks both passwords locally, posts them with the stored user id, token and device id, and
 * reports back to its caller. The loading dialog is open only while the request runs and is closed
 * in both callbacks. When the server answers 99997 the stored token is cleared and the domestic or
 * overseas login is opened with request code 94. The result of that login is passed straight to
 * this screen's caller; the password change is not retried.
 */
package com.dalmelia.learn.loginmodule.center;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.LoginActivity;
import com.dalmelia.learn.loginmodule.MyBaseActivity;
import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.bean.Modifypassword;
import com.dalmelia.learn.loginmodule.foreign.ForeignLoginActivity;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;

import java.util.HashMap;

/**
 * 修改密码：旧密码与新密码，成功后返回 loginState "1"；登录失效时先重新登录
 */
public class ChangePasswordActivity extends MyBaseActivity {

    private EditText oldPassword;
    private EditText newPassword;
    /**
     * Dialog for the request in flight, set per request and closed in both callbacks.
     */
    private Dialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_change_password);
        oldPassword = (EditText) findViewById(R.id.xiugaimima_edt_oldmima);
        newPassword = (EditText) findViewById(R.id.xiugaimima_edt_newmima);
        final ImageView showOld = (ImageView) findViewById(R.id.xiugaimima_iv_showhide);
        final ImageView showNew = (ImageView) findViewById(R.id.xiugaimima_iv_showhidenew);
        Button commit = (Button) findViewById(R.id.xiugaimima_btn_login);
        showOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEdittextShowHide(oldPassword, showOld, 0);
            }
        });
        showNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEdittextShowHide(newPassword, showNew, 0);
            }
        });
        findViewById(R.id.head_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String oldPwd = getEditTextData(oldPassword);
                String newPwd = getEditTextData(newPassword);
                // Both passwords must pass testPassward before any network call; one failure shows
                // the shared format message and nothing is sent.
                if (!testPassward(oldPwd) || !testPassward(newPwd)) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.lm_constant_error_password_number, Toast.LENGTH_SHORT).show();
                    return;
                }
                changePassword(oldPwd, newPwd);
            }
        });
    }

    private void changePassword(String oldPwd, String newPwd) {
        // Credentials come from the stored login and travel with the device id in the form body.
        UserData.LoginData ld = UserData.getLoginData(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("device_id", GetPostObject.getDeviceId(this));
        map.put("user_id", ld.strUserId);
        map.put("token", ld.strToken);
        map.put("old_pwd", oldPwd);
        map.put("pwd", newPwd);
        // Shown non-cancelable before the request starts, so it stays up until a callback closes
        // it.
        loading = LoadingDialogUtils.createLoadingDialog(this);
        MyOkHttpUtils.getInstance().postByQueue(this, "http://api.learning-center.example:81/v1/user.changepassword", map,
                Modifypassword.class, new MyOkHttpUtils.GetTextCallback<Modifypassword>() {
                    @Override
                    public void getText(Modifypassword result) {
                        LoadingDialogUtils.closeDialog(loading);
                        // 99997 is handled as an expired login: the token is cleared so later
                        // screens see no login, and the matching login screen opens instead of the
                        // server message.
                        if (result.getCode() == 99997) {
                            Toast.makeText(ChangePasswordActivity.this, R.string.lm_token_invalid, Toast.LENGTH_SHORT).show();
                            UserData.clearToken(ChangePasswordActivity.this);
                            // Same rule as the login entry: only "2" picks the overseas login.
                            boolean foreign = "2".equals(LocationPlace.getLocation(ChangePasswordActivity.this).locationWhere);
                            startActivityForResult(new Intent(ChangePasswordActivity.this,
                                    foreign ? ForeignLoginActivity.class : LoginActivity.class), 94);
                            return;
                        }
                        // Every other code, success included, goes through the message helper;
                        // only code 0 then reports loginState "1" and closes.
                        ServerReturnMessageHelper.showServerMessage(ChangePasswordActivity.this, result.getCode(), result.getMsg());
                        if (result.getCode() == 0) {
                            settingRestultData("loginState", "1", RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void fail() {
                        // A null result covers transport errors, non-2xx replies and unparseable
                        // bodies, all shown as a network problem.
                        LoadingDialogUtils.closeDialog(loading);
                        Toast.makeText(ChangePasswordActivity.this, R.string.lm_check_net, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful relogin is relayed: its loginState passes through unchanged and this
        // screen closes. A cancelled relogin leaves this screen open.
        if (requestCode == 94 && resultCode == RESULT_OK) {
            settingRestultData("loginState", data.getStringExtra("loginState"), RESULT_OK);
            finish();
        }
    }
}
