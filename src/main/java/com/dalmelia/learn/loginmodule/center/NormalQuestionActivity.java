/*
 * Shows a question page in a WebView, adding a lang query value taken from the device locale. It
 * closes itself when the stored login token differs from the one captured at creation. The token
 * is checked on restore and on each resume.
 */
package com.dalmelia.learn.loginmodule.center;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dalmelia.learn.loginmodule.MyBaseActivity;
import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;

import java.util.Locale;

public class NormalQuestionActivity extends MyBaseActivity {

	private WebView mNormalWebview;
	private ImageView normal_answer_back;
	private String mCurrentToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lm_activity_normal_question);
		if (savedInstanceState == null) {
			UserData.LoginData ld = UserData.getLoginData(this);
			mCurrentToken = ld.strToken;
		} else {
			// On restore the saved token is used; if it no longer matches, the method returns
			// before the views and the page are set up.
			mCurrentToken = savedInstanceState.getString("token", "");
			if(!checkTokenValidity())
			{
				return;
			}
		}
		initView();
		showPhp();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("token", mCurrentToken);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkTokenValidity();
	}

	/**
	 * Finishes the screen and returns false only when the stored token is non-empty and differs
	 * from mCurrentToken. An empty stored token counts as valid.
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

	private void showPhp()
	{
		WebSettings webSettings = mNormalWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setAllowFileAccess(true); // 设置可以访问文件
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
		webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
		webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
		// Any SSL error cancels the load instead of proceeding.
		mNormalWebview.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error)
			{
				handler.cancel();
			}

		});

		String strUrl = "http://h5.robotapp.example:81/question.html?lang="+getLanguage();
		mNormalWebview.loadUrl(strUrl);
	}

	/**
	 * Chinese in country CN gives "zh-SC" and Chinese in any other country gives "zh-TC". Other
	 * languages pass through as their code. Example: zh-TW loads the page with lang=zh-TC, and an
	 * English locale with lang=en.
	 */
	private String getLanguage()
	{
		String strLanguage = Locale.getDefault().getLanguage();
		if(strLanguage.equals("zh"))
		{
			if(Locale.getDefault().getCountry().equals("CN"))
			{
				strLanguage = "zh-SC";
			}
			else
			{
				strLanguage = "zh-TC";
			}
		}
		return strLanguage;
	}

	/**
	 * Must run before showPhp, which uses mNormalWebview.
	 */
	private void initView() {
		normal_answer_back = (ImageView) findViewById(R.id.normal_answer_back);
		viewisClick();
		mNormalWebview=(WebView)findViewById(R.id.mNormalWebview);
	}

	private void viewisClick() {
		normal_answer_back.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				finish();
			}
		});
	}

}
