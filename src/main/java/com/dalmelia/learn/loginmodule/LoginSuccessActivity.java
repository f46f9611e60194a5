/*
 * Collects profile details after a login whose reply had no nick name, and posts them to one of
 * two update endpoints. The endpoint is chosen by whether the stored user name passes the
 * phone-number check. The contact field asks for the contact the account lacks: an email for phone
 * accounts, a number otherwise. Submit is enabled only when a child name is typed and a birthday
 * has been picked, and both the text watcher and the time-picker callback re-run that check. Every
 * exit, including back and a successful update, returns loginState "1" with RESULT_OK, so the
 * caller treats the login as complete whether or not the profile was sent.
 */
package com.dalmelia.learn.loginmodule;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.bean.Forgetuserinformation;
import com.dalmelia.learn.loginmodule.bean.Forgetuserinformation_en;
import com.dalmelia.learn.loginmodule.userdata.Base64Encoder;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;
import com.dalmelia.learn.loginmodule.utils.photo.TimePickerUtils;

import java.util.HashMap;

public class LoginSuccessActivity extends MyBaseActivity{

	/**
	 * Kept in a field so the async callbacks close the same dialog that the submit click opened.
	 */
	private Dialog loginSuccessDialog;
	
	/**
	 * 返回结果中登录状态的key
	 */
	private static final String STRKEY ="loginState" ;

	/**
	 * 您的姓名
	 */
	private EditText dialog_edt_yourname;
	
	/**
	 * 孩子姓名
	 */
	private EditText dialog_edt_childname ;
	
	/**
	 * 表明性别
	 */
	private RadioButton dialog_radiobtnboy;
	
	/**
	 * 提交
	 */
	private Button dialog_btn_tijiao;
	/**
	 * 孩子出生
	 */
	private TextView dialog_tv_birthday;
	
	/**
	 * 填充信息界面的返回
	 */
	private ImageView dialog_iv_back;
	/**
	 * 填充邮箱或手机号
	 */
	private EditText dialog_edt_youxiang;
	
	private TextView dialog_iv_text;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lm_activity_login_success);
		initView();
		// The callback runs when a date is chosen, so picking a birthday can enable submit just as
		// typing a child name can.
		TimePickerUtils.initTimePicker(this, dialog_tv_birthday,new TimePickerUtils.CheckSubmitClickable() {
			@Override
			public void timePickerSelect() {
				checkInputValid();
			}
		});
		TimePickerUtils.setDefaultTime("");
	}

	/**
	 * 初始控件
	 */
	private void initView(){
		dialog_edt_yourname = (EditText) findViewById(R.id.dialog_edt_yourname);
		dialog_edt_childname = (EditText) findViewById(R.id.dialog_edt_childname);
		dialog_radiobtnboy = (RadioButton) findViewById(R.id.dialog_radiobtnboy);
		dialog_btn_tijiao = (Button) findViewById(R.id.dialog_btn_tijiao);
		dialog_tv_birthday = (TextView) findViewById(R.id.dialog_tv_birthday);
		dialog_iv_back = (ImageView) findViewById(R.id.head_iv_back);
		dialog_iv_text = (TextView) findViewById(R.id.head_tv);
		dialog_iv_text.setText(getResources().getString(R.string.lm_change_person_message));
		dialog_edt_youxiang = (EditText) findViewById(R.id.dialog_edt_youxiang);
		String loginuser = UserData.getLoginData(LoginSuccessActivity.this).strUserName;
		boolean isMobile = testPhoneNumber(loginuser);
		// A phone-number account is asked for an email; any other stored name is asked for a phone
		// number.
		if (isMobile) {
			dialog_edt_youxiang.setHint(R.string.lm_input_email);
			dialog_edt_youxiang.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			// Email input is capped at 50 characters.
			InputFilter[] filter = {new InputFilter.LengthFilter(50)};
			dialog_edt_youxiang.setFilters(filter);
		} else {
			dialog_edt_youxiang.setHint(R.string.lm_style_editphonenumber);
			dialog_edt_youxiang.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Number input is capped at 20 characters and uses the numeric input type.
			InputFilter[] filter = {new InputFilter.LengthFilter(20)};
			dialog_edt_youxiang.setFilters(filter);
		}
		whichViewIsClick();
		dialog_tv_birthday = (TextView) findViewById(R.id.dialog_tv_birthday);
		// Only the child name is watched; the parent's name and the contact field never affect
		// whether submit is enabled.
		dialog_edt_childname.addTextChangedListener(watcher);
	}
	
	/**
	 * 除开编辑框外别的符号监听事件
	 */
	private void whichViewIsClick(){
		dialog_iv_back.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// Leaving through the back icon still reports success, because the login itself
				// already succeeded before this screen opened.
				settingRestultData(STRKEY,"1",Activity.RESULT_OK);
				finish();
			}
		});
		
		dialog_btn_tijiao.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				String strUser = UserData.getLoginData(v.getContext()).strUserName;
				// Same check as in initView, so the endpoint matches what the contact field asked
				// for: phone accounts go to successLogin with email, others to successLogin_en
				// with mobile.
				if (testPhoneNumber(strUser)) {
					loginSuccessDialog = LoadingDialogUtils.createLoadingDialog(LoginSuccessActivity.this);
					successLogin();
				} else {
					loginSuccessDialog = LoadingDialogUtils.createLoadingDialog(LoginSuccessActivity.this);
					successLogin_en();
				}
			}
		});
		
		dialog_tv_birthday.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				TimePickerUtils.hintKeyBoard(LoginSuccessActivity.this);
				TimePickerUtils.showPickView();
			}
		});
	}
	
	/**
	 * 检查输入，决定提交按钮是否可点击
	 */
	private void checkInputValid() {
		// A birthday label that still shows the lm_input_child_birth placeholder means no date was
		// picked. Example: child name "Tom" with the placeholder still shown keeps submit
		// disabled.
		if (!getEditTextData(dialog_edt_childname).equals("")
				&&!dialog_tv_birthday.getText().toString().equals(getResources().getString(R.string.lm_input_child_birth))){
			dialog_btn_tijiao.setEnabled(true);
		} else {
			dialog_btn_tijiao.setEnabled(false);
		}
	}
	
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
		@Override
		public void afterTextChanged(Editable s) {
			checkInputValid();
		}
	};

	/**
	 * 适配国外的接口请求
	 *
	 *
	 */
	private void successLogin_en() {
		HashMap<String, String> map1 = new HashMap<String, String>();
		UserData.LoginData ld = UserData.getLoginData(this);
		// The stored user id must be a decimal int, or parseInt throws. Parsing and then
		// String.valueOf also normalises it, so "007" is sent as "7".
		int user_id = Integer.parseInt(ld.strUserId);
		String token = ld.strToken;
		String mobile = getEditTextData(dialog_edt_youxiang);
		String true_name = getEditTextData(dialog_edt_yourname);
		// Only non-empty names are Base64-encoded, from the platform-default bytes (UTF-8 on
		// Android); an empty name is sent as "".
		if (!true_name.equals("")) {
			true_name = Base64Encoder.encode(true_name.getBytes());
		}
		String nickname = getEditTextData(dialog_edt_childname);
		if (!nickname.equals("")) {
			nickname = Base64Encoder.encode(nickname.getBytes());
		}
		map1.put("mobile", mobile);
		map1.put("true_name", true_name);
		map1.put("nickname", nickname);
		map1.put("user_id", String.valueOf(user_id));
		map1.put("sex", String.valueOf(testwhichrabtnselected()));
		map1.put("birthday", dialog_tv_birthday.getText().toString());
		map1.put("device_id", GetPostObject.getDeviceId(LoginSuccessActivity.this));
		map1.put("token", token);
		MyOkHttpUtils.getInstance().postByQueue(LoginSuccessActivity.this, "http://api.eduhub.example:81/v1/user.updateuserinformation_en", map1,
				Forgetuserinformation_en.class , new MyOkHttpUtils.GetTextCallback<Forgetuserinformation_en>() {
					@Override
					public void getText(Forgetuserinformation_en result) {
						LoadingDialogUtils.closeDialog(loginSuccessDialog);
						// A non-zero code shows the server message and keeps the screen open, so
						// the user can edit and submit again.
						if (result.getCode() != 0) {
							ServerReturnMessageHelper.showServerMessage(LoginSuccessActivity.this, result.getCode(), result.getMsg());
						} else {
							ServerReturnMessageHelper.showServerMessage(LoginSuccessActivity.this, result.getCode(), result.getMsg());
							settingRestultData(STRKEY,"1",Activity.RESULT_OK);
							finish();
						}
					}

					@Override
					public void fail() {
						// On failure the dialog closes and the screen stays open for a retry.
						LoadingDialogUtils.closeDialog(loginSuccessDialog);
						Toast.makeText(LoginSuccessActivity.this,
								getResources().getString(R.string.lm_check_net),Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Returns 1 when the boy button is checked and 2 otherwise, including when neither button is
	 * checked.
	 */
	private int testwhichrabtnselected(){
		int girlorboy ;
		if (dialog_radiobtnboy.isChecked()) {
			girlorboy = 1;
		} else {
			girlorboy = 2;
		}
		return girlorboy;
	}

	@Override
	public void onBackPressed() {
		// The back key reports success just like the back icon.
		settingRestultData(STRKEY,"1",Activity.RESULT_OK);
		finish();
	}
	
	/**
	 * 国内的个人信息提交请求
	 */
	private void successLogin() {
		HashMap<String, String> map1 = new HashMap<String, String>();
		UserData.LoginData ld = UserData.getLoginData(this);
		int user_id = Integer.parseInt(ld.strUserId);
		String token = ld.strToken;
		String email = getEditTextData(dialog_edt_youxiang);
		String true_name = getEditTextData(dialog_edt_yourname);
		if (!true_name.equals("")) {
			true_name = Base64Encoder.encode(true_name.getBytes());
		}
		String nickname = getEditTextData(dialog_edt_childname);
		if (!nickname.equals("")) {
			nickname = Base64Encoder.encode(nickname.getBytes());
		}
		map1.put("true_name", true_name);
		map1.put("nickname", nickname);
		// The domestic request sends the contact under email, while successLogin_en sends it under
		// mobile; the other fields are the same.
		map1.put("email", email);
		map1.put("user_id", String.valueOf(user_id));
		map1.put("sex", String.valueOf(testwhichrabtnselected()));
		map1.put("birthday", dialog_tv_birthday.getText().toString());
		map1.put("device_id", GetPostObject.getDeviceId(LoginSuccessActivity.this));
		map1.put("token", token);
		MyOkHttpUtils.getInstance().postByQueue(LoginSuccessActivity.this, "http://api.eduhub.example:81/v1/user.updateuserinformation", map1,
				Forgetuserinformation.class , new MyOkHttpUtils.GetTextCallback<Forgetuserinformation>() {
					@Override
					public void getText(Forgetuserinformation result) {
						LoadingDialogUtils.closeDialog(loginSuccessDialog);
						if (result.getCode() != 0) {
							ServerReturnMessageHelper.showServerMessage(LoginSuccessActivity.this, result.getCode(), result.getMsg());
						} else {
							ServerReturnMessageHelper.showServerMessage(LoginSuccessActivity.this, result.getCode(), result.getMsg());
							settingRestultData(STRKEY,"1",Activity.RESULT_OK);
							finish();
						}
					}

					@Override
					public void fail() {
						LoadingDialogUtils.closeDialog(loginSuccessDialog);
						Toast.makeText(LoginSuccessActivity.this,
								getResources().getString(R.string.lm_check_net),Toast.LENGTH_SHORT).show();
					}
				});
	}


}
