/*
 * Lets a user reset a password by phone: phone number, verification code and new password are
 * typed in and sent to the server. One shared TextWatcher recomputes on each edit whether the
 * get-code link is enabled and, through testBtnsSatethree, the submit button state. Requesting a
 * code starts a countdown on the link before the request and cancels it when the request fails or
 * the server returns a nonzero code. Submitting checks phone and password locally, shows a loading
 * dialog, posts the reset and closes the dialog on any reply; only code 0 finishes the activity.
 */
package com.dalmelia.learn.loginmodule;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.bean.Emailverify;
import com.dalmelia.learn.loginmodule.bean.Modifypassword;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;

import java.util.HashMap;

public class ForgetPasswordActivity extends MyBaseActivity {
	private ImageView mBack;
	private TextView mTitle;
	private EditText mPhoneNum;
	private EditText mVerifyCode;
	private TextView mGetVerifyCode;
	private EditText mNewPwd;
	private ImageView mPwdShowHide;
	private Button mSubmit;
	/**
	 * Reset to 0 when the handler receives message 1.
	 */
	private int mToastTag = 0;
	/**
	 * Written only by the text watcher; true while the phone field passes testPhoneNumber.
	 */
	private boolean mCanGetVerifyCode = false;
	private Dialog mForgetDialog;
	private SharedPreferences mPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lm_activity_forget_password);
		initView();
	}

	private void initView() {
		mPref = getSharedPreferences("prefone.txt",0);
		mBack = (ImageView) findViewById(R.id.head_iv_back);
		mTitle = (TextView) findViewById(R.id.head_tv);
		mTitle.setText(R.string.lm_forgot_password);
		mPhoneNum = (EditText) findViewById(R.id.et_phone_number);
		mVerifyCode = (EditText) findViewById(R.id.et_verify_code);
		mGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
		mNewPwd = (EditText) findViewById(R.id.et_new_pwd);
		mPwdShowHide = (ImageView) findViewById(R.id.iv_pwd_showhide);
		mSubmit = (Button) findViewById(R.id.btn_submit);

		// All three fields share one watcher so the link and button state follow whichever field
		// changed.
		mPhoneNum.addTextChangedListener(textWatcher);
		mVerifyCode.addTextChangedListener(textWatcher);
		mNewPwd.addTextChangedListener(textWatcher);

		viewClickListener();
	}

	// 控件监听事件
	private void viewClickListener() {
		mBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View view) {
				finish();
			}
		});

		// 提交按钮点击事件
		mSubmit.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View view) {
				// Phone is checked before password, and a failure shows only that field's error;
				// the verification code is sent as typed with no local check.
				if (testPhoneNumber(getEditTextData(mPhoneNum))) {
					if (testPassward(getEditTextData(mNewPwd))) {
						// The dialog is created before the request so both callbacks of
						// backPasswordFromInternet can close it.
						mForgetDialog = LoadingDialogUtils.createLoadingDialog(ForgetPasswordActivity.this);
						backPasswordFromInternet();
					} else {
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.lm_constant_error_password_number), 0).show();
					}
				} else {
					Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.lm_constant_error_photo_number), 0).show();
				}
			}
		});

		// 密码明密文切换
		mPwdShowHide.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View view) {
				setEdittextShowHide(mNewPwd, mPwdShowHide, 0);
			}
		});

		// 获取验证码
		mGetVerifyCode.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View view) {
				// Taps are ignored while the phone number is invalid, matching the gray link color
				// set by the watcher.
				if (mCanGetVerifyCode) {
					// The countdown starts before the request is sent; getText with a nonzero code
					// and fail both cancel it so the user can ask again.
					myCountsTimeDown(mGetVerifyCode);
					getVerifyCode();
				}
			}

			private void getVerifyCode() {
				HashMap <String, String> params = new HashMap <String, String>();
				params.put("mobile",getEditTextData(mPhoneNum));
				// "repwd" marks this code request as being for a password reset.
				params.put("type","repwd");
				params.put("device_type","android");
				MyOkHttpUtils.getInstance().postByQueue(ForgetPasswordActivity.this,
						"http://api.learnserver.example:81/v1/user.mobileverify", params, Emailverify.class, new MyOkHttpUtils.GetTextCallback<Emailverify>() {
							@Override
							public void getText(Emailverify result) {
								// Both branches show the server message; only an error code also
								// stops the countdown.
								if (result.getCode() != 0){
									myCountSTimeCancle(mGetVerifyCode);
									ServerReturnMessageHelper.showServerMessage(ForgetPasswordActivity.this,result.getCode(),result.getMsg());
								}else {
									ServerReturnMessageHelper.showServerMessage(ForgetPasswordActivity.this,result.getCode(),result.getMsg());
								}
							}

							@Override
							public void fail() {
								myCountSTimeCancle(mGetVerifyCode);
								Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.lm_check_net), 0).show();
							}
						});
			}
		});
	}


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
			// Reads all three fields rather than s because the same watcher serves each of them.
			String phoneNum = mPhoneNum.getText().toString();
			String verifyCode = mVerifyCode.getText().toString();
			String newPwd = mNewPwd.getText().toString();

			if (testPhoneNumber(phoneNum)){
				mGetVerifyCode.setTextColor(Color.BLACK);
				mCanGetVerifyCode = true;
			}else {
				mGetVerifyCode.setTextColor(Color.GRAY);
				mCanGetVerifyCode = false;
			}

			testBtnsSatethree(phoneNum, verifyCode, newPwd, mSubmit);
		}
	};

	/**
	 * 找回密码
	 */
	private void backPasswordFromInternet() {
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("mobile",getEditTextData(mPhoneNum));
		map.put("pwd",getEditTextData(mNewPwd));
		map.put("verify_code",getEditTextData(mVerifyCode));

		MyOkHttpUtils.getInstance().postByQueue(ForgetPasswordActivity.this,
				"http://api.learnserver.example:81/v1/user.modifypassword_v", map,Modifypassword.class, new MyOkHttpUtils.GetTextCallback<Modifypassword>() {
					@Override
					public void getText(Modifypassword result) {
						// The loading dialog is closed first in both callbacks, whatever the
						// outcome.
						LoadingDialogUtils.closeDialog(mForgetDialog);
						if (result.getCode() != 0){
							ServerReturnMessageHelper.showServerMessage(ForgetPasswordActivity.this,result.getCode(),result.getMsg());
						}else {
							ServerReturnMessageHelper.showServerMessage(ForgetPasswordActivity.this,result.getCode(),result.getMsg());
							// Code 0 means the reset succeeded, so the message is shown and the
							// screen closes.
							finish();
						}
					}

					@Override
					public void fail() {
						LoadingDialogUtils.closeDialog(mForgetDialog);
						Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.lm_check_net), 0).show();
					}
				});
	}

	/**
	 * 清理Handler
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending message 1 and clears the reference so no handler work runs after
		// destruction.
		if (handler != null) {
			handler.removeMessages(1);
			handler = null;
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread creating the activity; message 1 resets
	 * mToastTag and message 2 stops the countdown and shows the network-error toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					mToastTag = 0;
					break;
				case 2:
					myCountSTimeCancle(mGetVerifyCode);
					Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.lm_check_net), 0).show();
					break;
				default:
					break;
			}
		}

	};
}
