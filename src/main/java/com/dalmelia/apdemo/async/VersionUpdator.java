/*
 * Checks a web service for new firmware for robots that RobotClass.isBranDRobot accepts, downloads
 * it and offers to send it to the robot. checkBrianDUpdate records the robot type and starts a
 * background HTTP GET with the series name and version. The reply is parsed as JSON, and when
 * data.code is "1" a DownLoadTask fetches the file with its CRC. On download success, and only if
 * the stored context is an Activity, a dialog is posted to the UI thread. Confirming it sends the
 * file through the connector's sendFile2BrainD with appType and format derived from the stored
 * robot type.
 */
package com.dalmelia.apdemo.async;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.download.DownLoadTask;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.interfaced.DownloadEventCallback;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.apdemo.view.BaseDialog;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class VersionUpdator {

	private Context mContext;
	/**
	 * Set true by checkBrianDUpdate and cleared as soon as a request starts, so a repeated
	 * checkUpdate without a fresh checkBrianDUpdate does nothing.
	 */
	private boolean isCheckUpdate = true;

	/**
	 * Recorded at check time and read later by getAppType and getFormat when the user confirms, so
	 * a newer checkBrianDUpdate changes what is sent.
	 */
	private int robotType = 0;
	private BaseDialog updateDialog;

	private static VersionUpdator instance = null;

	private VersionUpdator(Context ctx) {
		this.mContext = ctx;
	}

	public static VersionUpdator getInstance(Context ctx) {
		if (instance == null)
			instance = new VersionUpdator(ctx);
		// The last caller's context replaces the stored one, as DalmeliaConnector.initialize does.
		instance.mContext = ctx;
		return instance;
	}

	public void checkBrianDUpdate(int brianType, String version) {
		isCheckUpdate = true;
		robotType = brianType;
		// For other types, the flag and robotType are still updated, but no request is made.
		if (RobotClass.isBranDRobot(brianType))
			checkUpdate(getRobotName(brianType), version);
	}

	private void checkUpdate(final String robottype, final String version) {

		if (!isCheckUpdate)
			return;

		// Cleared before the thread starts, so a second call right after does not launch another
		// request.
		isCheckUpdate = false;
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String update_url = "http://admin.example:81/api/stm/?series=" + robottype + "&verName="
						+ version;
				LogMgr.d("#### VersionUpdator:CheckeBrainDUpdateFunc url = " + update_url);
				HttpGet httpRequest = new HttpGet(update_url);
				try {

					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String jsonResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
						JSONObject paramjson = new JSONObject(jsonResult);
						// A true "code" marks an error reply; a missing key reads as false and
						// takes the data path.
						boolean codebool = paramjson.optBoolean("code");
						LogMgr.d("#### VersionUpdator:CheckeBrainDUpdateFunc codeBool = " + codebool);
						if (codebool) {
							Log.e("errordata", "获取数据请求错误");
						} else {
							JSONObject maps = paramjson.optJSONObject("data");

							if (null != maps) {
								// maps.get throws JSONException for an absent key, which the catch
								// below absorbs; verName and FileLen are read but their results
								// are discarded.
								String fileName = Parse.getInstance().isNull(maps.get("FileName"));
								String code = Parse.getInstance().isNull(maps.get("code"));
								Parse.getInstance().isNull(maps.get("verName"));
								Parse.getInstance().isNull(maps.get("FileLen"));
								long fileCrc = Parse.getInstance().parseLong(maps.get("FileCrc"));
								Log.e("errordata", "获取数据请求成功");
								LogMgr.d("#### VersionUpdator:CheckeBrainDUpdateFunc code = " + code);
								// Only code "1" starts a download; the file name from the reply
								// forms the download path and FileCrc goes to DownLoadTask.
								if (code.equals("1")) {
									String downloadUrl = "http://files.example:81/stmfile/" + fileName;
									LogMgr.d("#### VersionUpdator:CheckeBrainDUpdateFunc downloadUtl = "
											+ downloadUrl);
									DownLoadTask downLoadTask = new DownLoadTask(mContext, downloadUrl, fileName, fileCrc);
									downLoadTask.setDownloadListener(downloadEventCallback);
									downLoadTask.start();
								}
							}

						}

					}
				} catch (Exception e) {
					// Network and JSON failures end here, and isCheckUpdate stays false until the
					// next checkBrianDUpdate.
					e.printStackTrace();
				}
			}
		}).start();

	}

	private DownloadEventCallback downloadEventCallback = new DownloadEventCallback() {
		@Override
		public void onStart() {
			LogMgr.d("#### VersionUpdator:DownloadEventCallback : onStart()");
		}

		@Override
		public void onProgress(final int percent) {
		}

		@Override
		public void onError(int code) {
			LogMgr.d("#### VersionUpdator:DownloadEventCallback onError code = " + code);
		}

		@Override
		public void onSuccess(final String path) {
			LogMgr.d("#### VersionUpdator:DownloadEventCallback onSuccess() path = " + path);
			// Without an Activity context the downloaded file is never offered; runOnUiThread
			// posts dialog creation to the UI thread.
			if (mContext instanceof Activity) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showStm32UpdateNotifyDialog(path);
					}
				});
			}
		}
	};

	public void showStm32UpdateNotifyDialog(final String path) {

		LogMgr.d("#### VersionUpdator:CheckeBrainDUpdateFunc path= " + path);

		// Layout and view ids are looked up by name through Utils.getResourceIdByName.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewdialog = inflater.inflate(
				Utils.getResourceIdByName("R.layout.dialog_brain_d_new_version_notify"),
				null);
		updateDialog = new BaseDialog(mContext);

		updateDialog.setContentView(viewdialog);
		updateDialog.show();
		updateDialog.setCanceledOnTouchOutside(false);

		TextView tv_cancel = (TextView) viewdialog.findViewById(Utils.getResourceIdByName("R.id.id_btn_cancel"));

		TextView tv_submit = (TextView) viewdialog.findViewById(Utils.getResourceIdByName("R.id.id_btn_update"));

		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
				File updateFile = new File(path);
				// If the file is gone, the dialog just closes and nothing is sent.
				if (updateFile.exists()) {
					DalmeliaConnector.getConnector().sendFile2BrainD(getAppType(),getFormat(), path, updateFile.getName());
					isCheckUpdate = false;
				}
			}

		});

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCheckUpdate = false;
				updateDialog.dismiss();
			}
		});
	}

	/**
	 * Does nothing when no dialog was shown or it is already hidden.
	 */
	public void closeStm32UpdateDialog() {

		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
		}
	}
	
	private String getRobotName(int brainType){
		// C-type robots always report series "C0"; others use the name from RobotEnum.
		if(RobotClass.isCBranDRobot(brainType))
			return "C0";
		return RobotEnum.getRobotType(brainType).getName();
	}
	private int getAppType(){
		// Used for C-type robots and for any type not listed.
		int appType = 10;
		if(!RobotClass.isCBranDRobot(robotType)){
			if (robotType == RobotEnum.M0.getValue()) {
				appType = 14;
			} else if (robotType == RobotEnum.M1_1.getValue()) {
				appType = 18;
			} else if (robotType == RobotEnum.M2_1.getValue()) {
				appType = 19;
			} else if (robotType == RobotEnum.S0.getValue()) {
				appType = 15;
			} else if (robotType == RobotEnum.S1.getValue()) {
				appType = 20;
			} else if (robotType == RobotEnum.S2.getValue()) {
				appType = 21;
			}
		}
		return appType;
	}
	private int getFormat(){
		// Pairs with getAppType: for example, M0 gives appType 14 and format 5, and an unlisted
		// type gives 10 and 3.
		int format = 3;
		if(!RobotClass.isCBranDRobot(robotType)){
			if (robotType == RobotEnum.M0.getValue()) {
				format = 5;
			} else if (robotType == RobotEnum.M1_1.getValue()) {
				format = 9;
			} else if (robotType == RobotEnum.M2_1.getValue()) {
				format = 10;
			} else if (robotType == RobotEnum.S0.getValue()) {
				format = 6;
			} else if (robotType == RobotEnum.S1.getValue()) {
				format = 11;
			} else if (robotType == RobotEnum.S2.getValue()) {
				format = 12;
			}
		}
		return format;
	}
	
}
