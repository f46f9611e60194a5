/*
 * Lets a logged-in user view and edit their profile: nickname, real name, birthday, sex and one
 * contact field that holds either an email or a phone number. On start it binds the views and sets
 * up the birthday picker. It then picks the contact mode (showWhat "in" or "out") from the stored
 * user name and fetches the current profile to fill the form. The submit button stays disabled
 * until a nickname and a birthday are present. Submitting checks the contact field and posts to
 * one of two update endpoints, chosen by the same mode. The token captured at creation is compared
 * with the stored one on restore and on each resume, so the screen closes if the login changed. An
 * expired-token reply opens a login screen, and its result is passed back to this screen's caller.
 */
package com.dalmelia.learn.loginmodule.center;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.LoginActivity;
import com.dalmelia.learn.loginmodule.MyBaseActivity;
import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.bean.Forgetuserinformation;
import com.dalmelia.learn.loginmodule.bean.Forgetuserinformation_en;
import com.dalmelia.learn.loginmodule.bean.GetuserMessage;
import com.dalmelia.learn.loginmodule.foreign.ForeignLoginActivity;
import com.dalmelia.learn.loginmodule.userdata.Base64Decoder;
import com.dalmelia.learn.loginmodule.userdata.Base64Encoder;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;
import com.dalmelia.learn.loginmodule.utils.photo.TimePickerUtils;

import java.util.HashMap;

public class ChangeUserInfoActivity extends MyBaseActivity{
	
	private EditText xiugaimyxinxi_edt_childname,xiugaimyxinxi_edt_yourname,
	xiugaimyxinxi_edt_youxiang;
	private ImageView xiugaimyxinxi_iv_back;
	private Button xiugaimyxinxi_btn_tijiao;
	private TextView xiugaimyxinxi_tv_head;
	private RadioGroup xiugaimyxinxi_radiogroup;
	private TextView xiugaimyxinxi_tv_birthday;
	private RadioButton xiugaimyxinxi_radiobtnboy,xiugaimyxinxi_radiobtngirl;
	/**
	 * Contact mode set by checkLocalInfo: "in" means the contact field holds an email, "out" a
	 * phone number. It stays empty if the stored user name is null, and every branch then behaves
	 * as in "out" mode, since they only test for "in".
	 */
	private String showWhat="";
	/**
	 * The first dialog covers the initial profile fetch. The second is created again on every
	 * submit and closed by whichever update callback runs.
	 */
	private Dialog changeUserInfoDialog,firstGetMessageDialog;
	/**
	 * Login token as it was when this screen was first created. It is saved across recreation so
	 * checkTokenValidity can tell when the stored login has changed.
	 */
	private String mCurrentToken = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lm_activity_change_user_info);
		// A fresh start takes the current stored token. A restore takes the saved one and, if it
		// no longer matches, returns before any view is bound, because checkTokenValidity has
		// already called finish.
		if (savedInstanceState == null) {
			UserData.LoginData ld = UserData.getLoginData(this);
			mCurrentToken = ld.strToken;
		} else {
			mCurrentToken = savedInstanceState.getString("token", "");
			if(!checkTokenValidity())
			{
				return;
			}
		}
		initView();
		// Created before initData starts the fetch, so both of its callbacks have a dialog to
		// close.
		firstGetMessageDialog =LoadingDialogUtils.createLoadingDialog(ChangeUserInfoActivity.this);
		// The picker must be set up before initData, whose callback calls
		// TimePickerUtils.setDefaultTime. Picking a date rechecks whether submit can be enabled.
		TimePickerUtils.initTimePicker(ChangeUserInfoActivity.this, xiugaimyxinxi_tv_birthday, new TimePickerUtils.CheckSubmitClickable() {

            @Override
            public void timePickerSelect() {
                checkInputValid();
            }
        });
		// Must run before initData: the fetch callback reads showWhat to decide whether to show
		// the email or the phone number.
		checkLocalInfo();
		initData();

	}

	/**
	 * When the stored user name passes testEmailFormat, the field is set up for a phone number
	 * (digit keyboard, at most 20 characters). Otherwise it is set up for an email (at most 50
	 * characters). setFilters replaces any filters the field already had.
	 */
	private void checkLocalInfo()
	{
		UserData.LoginData ld = UserData.getLoginData(this);
		if(ld.strUserName!= null) {
			String testString = ld.strUserName;
			if (testEmailFormat(testString)) {
				showWhat = "out";
				xiugaimyxinxi_edt_youxiang.setHint(R.string.lm_style_editphonenumber);
				xiugaimyxinxi_edt_youxiang.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter[] filters = {new InputFilter.LengthFilter(20)};
				xiugaimyxinxi_edt_youxiang.setFilters(filters);
			} else {
				showWhat = "in";
				xiugaimyxinxi_edt_youxiang.setHint(R.string.lm_input_email);
				xiugaimyxinxi_edt_youxiang.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				InputFilter[] filters = {new InputFilter.LengthFilter(50)};
				xiugaimyxinxi_edt_youxiang.setFilters(filters);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("token", mCurrentToken);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Closes the screen if the stored login changed while it was in the background. The
		// returned flag is not used because finish has already been requested.
		checkTokenValidity();

	}
	/**
	 * Finishes the screen and returns false when the stored token is non-empty and differs from
	 * mCurrentToken. An empty stored token counts as valid. Example: the screen starts with token
	 * A and the user logs in again as B, so the stored B differs from A and the screen finishes;
	 * if the stored token is cleared to empty, it returns true and the screen stays.
	 */
	private boolean checkTokenValidity()
	{
		boolean result = true;
		UserData.LoginData ld = UserData.getLoginData(this);
		String localToken =ld.strToken;
		if(!localToken.isEmpty())
		{
			if(!mCurrentToken.equals(localToken))
			{
				finish();
				result = false;
			}
		}
		return result;
	}
	//获取用户当前信息
	private void initData()
	{
		// Posts the device id, user id and token to the get-user endpoint. Integer.parseInt throws
		// NumberFormatException if the stored user id is not a decimal number.
		UserData.LoginData ld = UserData.getLoginData(this);
		int user_id = Integer.parseInt(ld.strUserId);
		String token = ld.strToken;
		String strUserName = ld.strUserName;
		HashMap<String, String> map = new HashMap<>();
		map.put("device_id", GetPostObject.getDeviceId(ChangeUserInfoActivity.this));
		map.put("user_id",String.valueOf(user_id));
		map.put("token",token);
		MyOkHttpUtils.getInstance().postByQueue(ChangeUserInfoActivity.this, "http://api.robotapp.example:81/v1/user.getuser", map, GetuserMessage.class, new MyOkHttpUtils.GetTextCallback<GetuserMessage>() {
			@Override
			public void getText(GetuserMessage result) {
				// Closed first, so the loading dialog goes away whatever code the server returns.
				LoadingDialogUtils.closeDialog(firstGetMessageDialog);
				if(result.getCode()==0) {
					String birthday = result.getData().getBirthday();
					String nickname = result.getData().getNickname();
					String trueName = result.getData().getTrue_name();
					String phone    = result.getData().getMobile_2();
					String email    = result.getData().getEmail();
					int sex      = result.getData().getSex();


					// An empty birthday leaves the placeholder text, so checkInputValid keeps
					// submit disabled until a date is picked. Both branches pass the value to the
					// picker so its default follows the server.
					if (!birthday.equals("")) {
						xiugaimyxinxi_tv_birthday.setText(birthday);
						TimePickerUtils.setDefaultTime(birthday);
					}else{
						TimePickerUtils.setDefaultTime(birthday);
					}

					// Names are Base64-encoded on the server and decoded for display; empty values
					// leave the field unchanged. Setting the nickname fires the watcher, which
					// rechecks the submit button.
					if (!nickname.equals("")) {
						xiugaimyxinxi_edt_childname.setText(Base64Decoder.decode(nickname));
					}
					if (!trueName.equals("")) {
						xiugaimyxinxi_edt_yourname.setText(Base64Decoder.decode(trueName));
					}
					// Shows only the contact that matches the current mode; the other value from
					// the server is not displayed.
					if (showWhat.equals("in")) {
						xiugaimyxinxi_edt_youxiang.setText(email);
					}else{
						xiugaimyxinxi_edt_youxiang.setText(phone);
					}

					// 1 checks boy and 2 checks girl; any other value leaves the radio buttons
					// unchanged.
					switch (sex) {
						case 1:
							xiugaimyxinxi_radiobtnboy.setChecked(true);
							break;
						case 2:
							xiugaimyxinxi_radiobtngirl.setChecked(true);
							break;
					}
				}
				// Code 99997 is handled as an expired login. The token is cleared and the login
				// screen for the current mode opens with request code 94, whose result
				// onActivityResult passes on.
				if(result.getCode()==99997)
				{
					Toast.makeText(ChangeUserInfoActivity.this,
							getResources().getString(R.string.lm_token_invalid), Toast.LENGTH_LONG).show();
						UserData.clearToken(ChangeUserInfoActivity.this);
					if(showWhat.equals("in")) {
						Intent intentChina = new Intent(ChangeUserInfoActivity.this, LoginActivity.class);
						startActivityForResult(intentChina,94);
					}
					else{
						Intent intentForeign = new Intent(ChangeUserInfoActivity.this, ForeignLoginActivity.class);
						startActivityForResult(intentForeign,94);
					}
				}

			}

			@Override
			public void fail() {
				LoadingDialogUtils.closeDialog(firstGetMessageDialog);
				Toast.makeText(ChangeUserInfoActivity.this,getResources().getString(R.string.lm_check_net),Toast.LENGTH_SHORT).show();
			}
		});

	}
	/**
	 * Attached only to the nickname field in initView, so edits to the other fields never change
	 * whether submit is enabled.
	 */
	private  TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			checkInputValid();
		}
	};

	private void initView()
	{
		xiugaimyxinxi_iv_back=(ImageView)findViewById(R.id.head_iv_back);
		xiugaimyxinxi_edt_childname=(EditText)findViewById(R.id.xiugaimyxinxi_edt_childname);
		xiugaimyxinxi_edt_yourname=(EditText)findViewById(R.id.xiugaimyxinxi_edt_yourname);
		xiugaimyxinxi_edt_youxiang=(EditText)findViewById(R.id.xiugaimyxinxi_edt_youxiang);
		xiugaimyxinxi_tv_head=(TextView)findViewById(R.id.head_tv);
		xiugaimyxinxi_tv_head.setText(getResources().getString(R.string.lm_change_person_message));
		xiugaimyxinxi_radiogroup=(RadioGroup)findViewById(R.id.xiugaimyxinxi_radiogroup);
		xiugaimyxinxi_radiobtnboy=(RadioButton)findViewById(R.id.xiugaimyxinxi_radiobtnboy);
		xiugaimyxinxi_radiobtngirl=(RadioButton)findViewById(R.id.xiugaimyxinxi_radiobtngirl);
		xiugaimyxinxi_btn_tijiao=(Button)findViewById(R.id.xiugaimyxinxi_btn_tijiao);
		xiugaimyxinxi_tv_birthday=(TextView)findViewById(R.id.xiugaimyxinxi_tv_birthday);
		xiugaimyxinxi_edt_childname.addTextChangedListener(watcher);
		viewClickListener();
	}
	/**
	 * Enables submit only when the nickname is non-empty and the birthday text no longer equals
	 * the placeholder string. Example: nickname "Mia" with the birthday still showing the
	 * placeholder keeps it disabled. Email, name and sex are not checked here.
	 */
	private void checkInputValid(){
		if(getEditTextData(xiugaimyxinxi_edt_childname).equals("")||
				(xiugaimyxinxi_tv_birthday.getText().toString()).equals(getResources().getString(R.string.lm_input_child_birth))){
			xiugaimyxinxi_btn_tijiao.setEnabled(false);

		}else{
			xiugaimyxinxi_btn_tijiao.setEnabled(true);
		}
	}

	private void viewClickListener() {
		xiugaimyxinxi_tv_birthday.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				TimePickerUtils.hintKeyBoard(ChangeUserInfoActivity.this);
				TimePickerUtils.showPickView();
			}
		});
		xiugaimyxinxi_iv_back.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				finish();
			}
		});
		xiugaimyxinxi_btn_tijiao.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// An empty contact field is accepted and sent as empty. A non-empty one must pass
				// the email check in "in" mode, or the phone check otherwise; if it fails, a toast
				// is shown and nothing is sent. The loading dialog is created just before each
				// request so the callbacks can close it.
				if(showWhat.equals("in")){
					if( getEditTextData(xiugaimyxinxi_edt_youxiang).equals("")){
						changeUserInfoDialog = LoadingDialogUtils.createLoadingDialog(ChangeUserInfoActivity.this);
						modifyMyMessage();
					}else{
						if(testEmailFormat(getEditTextData(xiugaimyxinxi_edt_youxiang))){
							changeUserInfoDialog = LoadingDialogUtils.createLoadingDialog(ChangeUserInfoActivity.this);
							modifyMyMessage();
						}else{
							Toast.makeText(ChangeUserInfoActivity.this, getResources().getString(R.string.lm_constant_error_email_format), Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					if( getEditTextData(xiugaimyxinxi_edt_youxiang).equals("")){
						changeUserInfoDialog = LoadingDialogUtils.createLoadingDialog(ChangeUserInfoActivity.this);
						modifyMyMessage_en();
					}else {
						if(testPhoneNumBer_en(getEditTextData(xiugaimyxinxi_edt_youxiang))){
							changeUserInfoDialog = LoadingDialogUtils.createLoadingDialog(ChangeUserInfoActivity.this);
							modifyMyMessage_en();
						}else{
							Toast.makeText(ChangeUserInfoActivity.this,
									getResources().getString(R.string.lm_constant_error_photo_number), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return for request code 94 (the login screen) is handled. Its
		// loginState extra is handed to this screen's caller, and this screen closes.
		if ((requestCode == 94) && (resultCode == RESULT_OK)) {
			String strChina = data.getStringExtra("loginState");
			Intent resultIntent = new Intent();
			resultIntent.putExtra("loginState", strChina);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	/**
	 * Submits the form in phone mode. Names are Base64-encoded from their default-charset bytes
	 * unless empty, so an empty name is sent as an empty string. Sex comes from
	 * testwhichrabtnselected, and the birthday is sent as the text shown on the picker field.
	 */
	private void modifyMyMessage_en()
	{
		HashMap<String, String> map = new HashMap<>();
		UserData.LoginData ld = UserData.getLoginData(this);
		int user_id = Integer.parseInt(ld.strUserId);
		String token = ld.strToken;
		String mobile      = getEditTextData(xiugaimyxinxi_edt_youxiang);
		String true_name =  getEditTextData(xiugaimyxinxi_edt_yourname);
		if(!(true_name.equals(""))){
			true_name =  Base64Encoder.encode(true_name.getBytes());
		}
		String nickname = getEditTextData(xiugaimyxinxi_edt_childname);
		if(!(nickname.equals(""))){
			nickname = Base64Encoder.encode(nickname.getBytes());
		}
		map.put("true_name", true_name);
		map.put("nickname", nickname);
		map.put("user_id", String.valueOf(user_id));
		map.put("mobile", mobile);
		map.put("sex", String.valueOf(testwhichrabtnselected()));
		map.put("birthday", xiugaimyxinxi_tv_birthday.getText().toString());
		map.put("device_id", GetPostObject.getDeviceId(ChangeUserInfoActivity.this));
		map.put("token", token);
		Log.d("tmd","user_id"+String.valueOf(user_id)+"nickname"+getEditTextData(xiugaimyxinxi_edt_childname)+
				"birthday   "+xiugaimyxinxi_tv_birthday.getText().toString()+"sex   "+ String.valueOf(testwhichrabtnselected()));
		MyOkHttpUtils.getInstance().postByQueue(ChangeUserInfoActivity.this, "http://api.robotapp.example:81/v1/user.updateuserinformation_en", map, Forgetuserinformation_en.class, new MyOkHttpUtils.GetTextCallback<Forgetuserinformation_en>() {
			@Override
			public void getText(Forgetuserinformation_en result) {
				LoadingDialogUtils.closeDialog(changeUserInfoDialog);
				// Code 0 shows the server's message and closes the screen. 99997 clears the token
				// and opens ForeignLoginActivity. Any other code shows the server's message and
				// keeps the form open for another try.
				if(result.getCode()!=0){
					if(result.getCode()==99997)
					{
						Toast.makeText(ChangeUserInfoActivity.this, getResources().getString(R.string.lm_token_invalid), Toast.LENGTH_LONG).show();
						UserData.clearToken(ChangeUserInfoActivity.this);
						Intent intentForeign = new Intent(ChangeUserInfoActivity.this, ForeignLoginActivity.class);
						startActivityForResult(intentForeign,94);
					}
					else {
						ServerReturnMessageHelper.showServerMessage(ChangeUserInfoActivity.this, result.getCode(), result.getMsg());
					}
				}else{
					ServerReturnMessageHelper.showServerMessage(ChangeUserInfoActivity.this, result.getCode(), result.getMsg());
					finish();
				}
			}

			@Override
			public void fail() {
				LoadingDialogUtils.closeDialog(changeUserInfoDialog);
				Toast.makeText(ChangeUserInfoActivity.this,
						getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Works like modifyMyMessage_en, but for email mode. The contact value is sent under "email",
	 * and an expired token leads to LoginActivity instead of ForeignLoginActivity.
	 */
	private void modifyMyMessage()
	{
		HashMap<String, String> map = new HashMap<>();
		UserData.LoginData ld = UserData.getLoginData(this);
		int user_id = Integer.parseInt(ld.strUserId);
		String token = ld.strToken;
		String email      = getEditTextData(xiugaimyxinxi_edt_youxiang);
		String true_name =  getEditTextData(xiugaimyxinxi_edt_yourname);
		if(!(true_name.equals(""))){
			true_name =  Base64Encoder.encode(true_name.getBytes());
		}
		String nickname = getEditTextData(xiugaimyxinxi_edt_childname);
		if(!(nickname.equals(""))){
			nickname = Base64Encoder.encode(nickname.getBytes());
		}
		map.put("true_name", true_name);
		map.put("nickname", nickname);
		map.put("user_id", String.valueOf(user_id));
		map.put("email", email);
		map.put("sex", String.valueOf(testwhichrabtnselected()));
		map.put("birthday", xiugaimyxinxi_tv_birthday.getText().toString());
		map.put("device_id", GetPostObject.getDeviceId(ChangeUserInfoActivity.this));
		map.put("token", token);
		MyOkHttpUtils.getInstance().postByQueue(ChangeUserInfoActivity.this, "http://api.robotapp.example:81/v1/user.updateuserinformation", map, Forgetuserinformation.class, new MyOkHttpUtils.GetTextCallback<Forgetuserinformation>() {
			@Override
			public void getText(Forgetuserinformation result) {
				LoadingDialogUtils.closeDialog(changeUserInfoDialog);
				if(result.getCode()!=0){
					if(result.getCode()==99997)
					{
						Toast.makeText(ChangeUserInfoActivity.this, getResources().getString(R.string.lm_token_invalid), Toast.LENGTH_LONG).show();
						UserData.clearToken(ChangeUserInfoActivity.this);
						Intent intentChina = new Intent(ChangeUserInfoActivity.this, LoginActivity.class);
						startActivityForResult(intentChina,94);
					}
					else {
						ServerReturnMessageHelper.showServerMessage(ChangeUserInfoActivity.this, result.getCode(), result.getMsg());
					}
				}else{
					ServerReturnMessageHelper.showServerMessage(ChangeUserInfoActivity.this, result.getCode(), result.getMsg());
					finish();
				}
			}

			@Override
			public void fail() {
				LoadingDialogUtils.closeDialog(changeUserInfoDialog);
				Toast.makeText(ChangeUserInfoActivity.this,
						getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns 1 when the boy button is checked and 2 otherwise, so a form with neither button
	 * checked is sent as 2.
	 */
	private int testwhichrabtnselected()
	{
		int girlorboy;
		if(xiugaimyxinxi_radiobtnboy.isChecked()){
			girlorboy = 1;
		}else{
			girlorboy = 2;
		}
		return girlorboy;
	}
}
