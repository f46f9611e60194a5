/*
 * Invisible step between a host app and the login screens. onCreate either feeds a ready-made
 * success straight into onActivityResult or starts the chosen login screen with REQUEST_LOGIN.
 * Both routes end in onActivityResult, which turns what comes back into one result extra and
 * closes this screen, so the host reads the outcome only from that extra.
 */
package com.dalmelia.learn.loginmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalmelia.learn.loginmodule.foreign.ForeignLoginActivity;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.LoginUtils;

/**
 * 登录入口：保存宿主传来的屏幕方向与注册来源，按定位结论打开国内或海外登录，
 * 登录返回 loginState "1"，跳过返回 "0"
 */
public class TransparentActivity extends Activity {

    private static final int REQUEST_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_transparent);
        // On recreation the login screen has already been started, so nothing is saved or launched
        // a second time.
        if (savedInstanceState != null) {
            return;
        }
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            getSharedPreferences("prefone.txt", MODE_PRIVATE).edit()
                    .putString("orientation", bundle.getString("orientation", ""))
                    .putString("regSource", bundle.getString("regSource", ""))
                    .commit();
        }
        // Null or any value other than "2" counts as domestic, because the constant sits on the
        // left of equals.
        boolean foreign = "2".equals(LocationPlace.getLocation(this).locationWhere);
        if (foreign && !UserData.getLoginData(this).strToken.isEmpty()) {
            // a stored token is a login, as LoginActivity's own check has it; the e-mail login has none
            onActivityResult(REQUEST_LOGIN, RESULT_OK, new Intent().putExtra(LoginUtils.ACTIVITY_RESULT_KEY, LoginUtils.LOGIN_RESULT_OK));
            return;
        }
        Intent login = new Intent(this, foreign ? ForeignLoginActivity.class : LoginActivity.class);
        startActivityForResult(login, REQUEST_LOGIN);
        // Zero animations keep this invisible step from showing a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_LOGIN) {
            return;
        }
        // A back press, a non-OK result or a missing extra all fall back to the cancel value.
        String state = LoginUtils.LOGIN_RESULT_CANCEL;
        if (resultCode == RESULT_OK && data != null && data.getStringExtra(LoginUtils.ACTIVITY_RESULT_KEY) != null) {
            state = data.getStringExtra(LoginUtils.ACTIVITY_RESULT_KEY);
        }
        Intent result = new Intent();
        result.putExtra(LoginUtils.ACTIVITY_RESULT_KEY, state);
        // RESULT_OK is set even for a cancel, so the host must read the state extra rather than
        // the result code.
        setResult(RESULT_OK, result);
        finish();
        overridePendingTransition(0, 0);
    }
}
