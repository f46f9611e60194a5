/*
 * Registration screen where the user enters a phone number, an SMS verification code and a
 * password, then signs up. A single text watcher decides whether the get-code link works and
 * whether the register button is enabled. Location fields build up in mapCountry from two sources
 * at once: the bound MapLocationService and a Baidu IP lookup. Submitting merges common
 * parameters, mapCountry, the registration source, the locale country and the form fields into one
 * signup post. On success the phone number is saved to the login data, the controls are locked,
 * and a delayed handler message returns the number as the result and finishes the activity.
 */
package com.dalmelia.learn.loginmodule;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

import com.dalmelia.learn.loginmodule.bean.Emailverify;
import com.dalmelia.learn.loginmodule.bean.IPMsg;
import com.dalmelia.learn.loginmodule.bean.Signup;
import com.dalmelia.learn.loginmodule.service.MapLocationService;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends MyBaseActivity {
	private ImageView inzhuce_iv_back;
	private TextView inzhece_tv_zhuce;
	private EditText inzhuce_edt_number;
	private ImageView inzhuce_iv_hengxian1;
	private EditText inzhuce_edt_yanzhengma;
	private TextView inzhuce_tv_getyanzhengma;
	private ImageView inzhuce_iv_hengxian2;
	private EditText inzhuce_edt_setmima;
	private ImageView inzhuce_iv_showhide;
	private Button inzhuce_btn_regist;
	private CheckBox inzhuce_checkbox;
	private TextView inzhuce_tv_xieyi;

	/**
	 * Copies of the three fields, refreshed by textWatcher2 on every edit.
	 */
	private String zhuceinumber = "";
	private String zhucemima = "";
	private String zhuceyanzhengma = "";

	/**
	 * Trace: if the IP reply comes first it fills the map and the service then overwrites
	 * coordinates, province and city and adds area_id. If the service comes first, the IP reply
	 * sees a non-empty map and skips. Either way the service values win.
	 */
	private HashMap<String, String> mapCountry = new HashMap<String, String>();

	/**
	 * True while the number fails the format check. It starts true, so the get-code link does
	 * nothing until the watcher has approved a number.
	 */
	private boolean isgetPhone = true;
	/**
	 * Separate from the base class's private pref but opens the same "prefone.txt" file, here to
	 * read regSource.
	 */
	private SharedPreferences pref;

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops a pending finish message so it can't run after destroy. Setting the field to null
		// makes a late signup reply skip posting.
		if (handler != null) {
			handler.removeMessages(1);
			handler = null;
		}
	}

	private Dialog registerDialog;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted one second after a successful signup; it returns the typed phone number under
			// "LAST_USER" with RESULT_OK.
			case 1:
				Intent intent = new Intent();
				intent.putExtra("LAST_USER", getEditTextData(inzhuce_edt_number));
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 2:
				stopRepeatToast = 0;

				break;
			case 3:
				// Same recovery as a failed code request: stop the countdown and show the network
				// toast.
				myCountSTimeCancle(inzhuce_tv_getyanzhengma);
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.lm_check_net),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	private int stopRepeatToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lm_activity_register);
		// 初始化控件界面
		initView();
		// 得到经纬度及省，市,百度的service一定要开启，要不然拿不到参数
		Intent intentservice = new Intent(this, MapLocationService.class);
		// Kept in a field so onStop can unbind the same connection.
		getMessageBaidu = new GetMessageBaidu();
		bindService(intentservice, getMessageBaidu, BIND_AUTO_CREATE);

		// 通过ip获取经纬度及省市
		getLocationMsgFormIP(this);
	}

	private void getLocationMsgFormIP(Activity mContext) {
		//1.拼接url
		String SHA1value=GetPostObject.getSHA1(mContext);

		String ootherValueTemp = GetPostObject.getBaiduKeyValue(mContext);
		String packgeName = this.getPackageName();
		// Produces a query such as "&ak=K&mcode=S;pkg", where the mcode value joins the SHA1 value
		// and the package name with a semicolon.
		String ootherValue = "&ak="+ootherValueTemp+"&mcode="+SHA1value+";"+packgeName;
		String baiduSever = "http://api.map.baidu.com/location/ip?";
		String getURL = baiduSever+ootherValue;

		//2.使用okhttp请求
		MyOkHttpUtils.getInstance().getByEnqueue(mContext, getURL, IPMsg.class, new MyOkHttpUtils.GetTextCallback<IPMsg>() {
			@Override
			public void getText(IPMsg result) {
				// Only status 0 is used; any other status is ignored the same way as a failure.
				if (result.getStatus() == 0) {
					// The isEmpty guard stops IP values from overwriting data the location service
					// has already stored.
					if (mapCountry != null && mapCountry.isEmpty()) {
						mapCountry.put("map_coordinates",
								result.getContent().getPoint().getX()+","+result.getContent().getPoint().getY());
						mapCountry.put("province_id", result.getContent().getAddress_detail().getProvince());
						mapCountry.put("city_id", result.getContent().getAddress_detail().getCity());
					}

				}
			}

			// On failure mapCountry is left as it is, so signup sends whatever location data the
			// service supplied, possibly none.
			@Override
			public void fail() {

			}
		});

	}

	private void initView() {
		pref = this.getSharedPreferences("prefone.txt", MODE_PRIVATE);
		inzhuce_iv_back = (ImageView) findViewById(R.id.head_iv_back);
		inzhece_tv_zhuce = (TextView) findViewById(R.id.head_tv);
		inzhece_tv_zhuce.setText(R.string.lm_register);
		inzhuce_edt_number = (EditText) findViewById(R.id.inzhuce_edt_number);
		inzhuce_iv_hengxian1 = (ImageView) findViewById(R.id.inzhuce_iv_hengxian1);
		inzhuce_edt_yanzhengma = (EditText) findViewById(R.id.inzhuce_edt_yanzhengma);
		inzhuce_tv_getyanzhengma = (TextView) findViewById(R.id.inzhuce_tv_getyanzhengma);
		inzhuce_iv_hengxian2 = (ImageView) findViewById(R.id.inzhuce_iv_hengxian2);
		inzhuce_edt_setmima = (EditText) findViewById(R.id.inzhuce_edt_setmima);
		inzhuce_iv_showhide = (ImageView) findViewById(R.id.inzhuce_iv_showhide);
		inzhuce_btn_regist = (Button) findViewById(R.id.inzhuce_btn_regist);
		inzhuce_checkbox = (CheckBox) findViewById(R.id.inzhuce_checkbox);
		inzhuce_tv_xieyi = (TextView) findViewById(R.id.inzhuce_tv_xieyi);

		// One watcher on all three fields, so an edit to any of them re-checks the get-code link
		// and the register button.
		inzhuce_edt_number.addTextChangedListener(textWatcher2);
		inzhuce_edt_setmima.addTextChangedListener(textWatcher2);
		inzhuce_edt_yanzhengma.addTextChangedListener(textWatcher2);

		// 控件的点击事件

		viewlistener();
	}

	private void viewlistener() {
		// 后退按钮
		inzhuce_iv_back.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				finish();

			}
		});

		// 注册按钮
		inzhuce_btn_regist.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// 判断手机号和密码格式是否正确
				if (testPhoneNumber(getEditTextData(inzhuce_edt_number))) {
					if (testPassward(getEditTextData(inzhuce_edt_setmima))) {
						// registering needs the agreement ticked
						if (!inzhuce_checkbox.isChecked()) {
							Toast.makeText(RegisterActivity.this, getResources().getString(R.string.lm_me_read_agree),
									Toast.LENGTH_SHORT).show();
							return;
						}

						// 启动dialog,提交注册,等待服务器反应
						registerDialog = LoadingDialogUtils
								.createLoadingDialog(RegisterActivity.this);
						getDataFromInternet();
					} else {
						Toast.makeText(RegisterActivity.this,
								getResources().getString(
										R.string.lm_constant_error_password_number),
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(RegisterActivity.this,
							getResources().getString(
									R.string.lm_constant_error_photo_number),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// 设置明文密码
		inzhuce_iv_showhide.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// 设置明文
				setEdittextShowHide(inzhuce_edt_setmima, inzhuce_iv_showhide, 0);

			}
		});

		// 获取验证码
		inzhuce_tv_getyanzhengma.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {

				// False here means the number passed testPhoneNumber in the watcher.
				if (!isgetPhone) {
					// 获取验证码倒计时
					myCountsTimeDown(inzhuce_tv_getyanzhengma);
					getVerifyCode();
				}
			}

			private void getVerifyCode() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mobile", getEditTextData(inzhuce_edt_number));
				map.put("type", "reg");
				map.put("device_type", "android");

				MyOkHttpUtils.getInstance().postByQueue(RegisterActivity.this, "http://api.service-host.example:81/v1/user.mobileverify", map,
						Emailverify.class, new MyOkHttpUtils.GetTextCallback<Emailverify>() {
							@Override
							public void getText(Emailverify result) {
								// A non-zero code is an error, so the countdown is cancelled to
								// allow a retry. The server message is shown in both branches.
								if (result.getCode() != 0) {
									myCountSTimeCancle(inzhuce_tv_getyanzhengma);
									ServerReturnMessageHelper.showServerMessage(RegisterActivity.this,result.getCode(),result.getMsg());
								} else {
									ServerReturnMessageHelper.showServerMessage(RegisterActivity.this,result.getCode(),result.getMsg());

								}
							}

							@Override
							public void fail() {
								myCountSTimeCancle(inzhuce_tv_getyanzhengma);
								Toast.makeText(RegisterActivity.this,getResources().getString(R.string.lm_check_net),
										Toast.LENGTH_SHORT).show();
							}
						});

			}

		});
	}

	private void getDataFromInternet() {
		HashMap<String, String> map = new HashMap<String, String>();
		//获取公共文件
		Map<String,String> mapcommon=GetPostObject.getInstance(this).getGeneralMap();
		// Order matters: the common map goes first, then mapCountry, then the explicit keys, so a
		// later put overrides an earlier value for the same key.
		map.putAll(mapcommon);
		// Defaults to an empty string when no source was stored; the base class's clearPref also
		// writes an empty string.
		String regSource = pref.getString("regSource", "");
		// This is the country part of the locale, for example "CN" for zh_CN, not the language
		// code.
		String defaultLang = getResources().getConfiguration().locale.getCountry();
		map.putAll(mapCountry);
		map.put("application_language", defaultLang);
		map.put("reg_source", regSource);
		map.put("mobile", getEditTextData(inzhuce_edt_number));
		map.put("pwd", getEditTextData(inzhuce_edt_setmima));
		map.put("verify_code", getEditTextData(inzhuce_edt_yanzhengma));

		MyOkHttpUtils.getInstance().postByQueue(this, "http://api.service-host.example:81/v1/user.signup_v", map, Signup.class,
		new MyOkHttpUtils.GetTextCallback<Signup>() {
			@Override
			public void getText(Signup result) {
				// The dialog closes before the branch, so it goes away for both success and error
				// codes.
				LoadingDialogUtils.closeDialog(registerDialog);
				if (result.getCode() != 0) {
					ServerReturnMessageHelper.showServerMessage(RegisterActivity.this,result.getCode(),result.getMsg());
				} else {
					ServerReturnMessageHelper.showServerMessage(RegisterActivity.this,result.getCode(),result.getMsg());
					// 保存登录信息,registerResultDate
					SaveUseMessage();
					// Locks the register button and back arrow during the one-second wait before
					// the handler finishes the activity.
					inzhuce_btn_regist.setEnabled(false);
					inzhuce_iv_back.setClickable(false);
					// onDestroy clears the handler when the screen has gone before the reply
					if (handler != null) {
						handler.sendEmptyMessageDelayed(1, 1000);
					}
				}
			}

			@Override
			public void fail() {
				LoadingDialogUtils.closeDialog(registerDialog);
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.lm_check_net),
							Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 保存用户信息 ，
	private void SaveUseMessage() {
		// Keeps the stored user id and token and replaces only the account name with the
		// registered phone number.
		UserData.LoginData ld = UserData.getLoginData(this);
		UserData.setLoginData(this, ld.strUserId,
				getEditTextData(inzhuce_edt_number), ld.strToken);
	}

	// =================================================================判断输入状态============================================================
	private TextWatcher textWatcher2 = new TextWatcher() {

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

			// All three fields are read again whichever one changed, because the single watcher
			// can't tell which field fired.
			zhuceinumber = inzhuce_edt_number.getText().toString();
			zhucemima = inzhuce_edt_setmima.getText().toString();
			zhuceyanzhengma = inzhuce_edt_yanzhengma.getText().toString();

			// A valid number turns the link black and allows code requests; otherwise it turns
			// grey and taps are ignored.
			if (testPhoneNumber(zhuceinumber)) {
				inzhuce_tv_getyanzhengma.setTextColor(0xff000000);
				isgetPhone = false;

			} else {
				inzhuce_tv_getyanzhengma.setTextColor(0xff888888);
				isgetPhone = true;

			}
			// Only checks that the fields are non-empty; the formats are checked when register is
			// tapped.
			testBtnsSatethree(zhuceinumber, zhucemima, zhuceyanzhengma,
					inzhuce_btn_regist);

		}

	};

	private GetMessageBaidu getMessageBaidu;

	@Override
	protected void onStop() {
		super.onStop();
		// Only onCreate binds, so after the first onStop the null check skips unbinding, and the
		// service stays unbound if the activity restarts.
		if (getMessageBaidu != null) {
			unbindService(getMessageBaidu);
			getMessageBaidu = null;
		}
	}
	
    class GetMessageBaidu implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only when the binder comes from MapLocationService's own
			// MapDataBinder.
			MapLocationService.MapDataBinder mapDataBinder = (MapLocationService.MapDataBinder) service;
			mapDataBinder.setMapData(new MapLocationService.MapData() {

				@Override
				public void getMapData(double latitude, double longitude, String provinceName, String cityName,
						String countryCode, String countryName, String strcityCode, String strcityName) {

					Log.d("baidu",
							latitude + "    " + longitude + "    " + provinceName + "  " + cityName);
					if (mapCountry != null) {
						// Coordinates are stored longitude first, as "lng,lat". city_id takes
						// strcityName and area_id takes cityName.
						mapCountry.put("map_coordinates", longitude+","+latitude);
						mapCountry.put("province_id", provinceName);
						mapCountry.put("city_id", strcityName);
						mapCountry.put("area_id", cityName);
					}

				}

				@Override
				public void getInOrForeign(int oneTwo) {
					// Zero is ignored; any other value is stored as text, for example 2 becomes
					// "2".
					if (oneTwo != 0)
						LocationPlace.setLocation(RegisterActivity.this, String.valueOf(oneTwo));
				}

			});

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}

}
