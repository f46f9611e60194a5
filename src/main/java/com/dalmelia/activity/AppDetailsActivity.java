/*
 * Shows one store app's details and drives its download button through the stages from download to
 * open. init reads the item from the intent and registers the activity with FileDownloader.
 * setViewData and the click handlers depend on the views found in initView and on that item. The
 * FileDownloader callbacks update the progress bar and label, and the completed and downloading
 * callbacks first check that the file name matches the item's apk. State is shared through
 * MyApplication statics: the download list that updateShow reloads, robotFiles, statusMaps, and
 * the isupdateInfo and isdelete flags that onResume reads to redraw the label.
 */
package com.dalmelia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.TCPResultCallback;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.application.MyApplication;
import com.dalmelia.base.HomeBaseFragmentActivity;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.AppIntent;
import com.dalmelia.download.CancelDown;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.download.FileUtils;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.fragment.DetailsInfoFragment;
import com.dalmelia.fragment.DetailsMessageFragment;
import com.dalmelia.scan.ChatType;
import com.dalmelia.scan.ScanUtils;
import com.dalmelia.thread.PostDataThread;
import com.dalmelia.utils.CommonUtils;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.utils.TypeToStringUtils;
import com.app.appstoreclient.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

/**
 * 应用详情
 */
public class AppDetailsActivity extends HomeBaseFragmentActivity implements Contants,
		OnRetryableFileDownloadStatusListener {

	/**
	 * 应用详情对象
	 */
	public GameDetailItem item;

	private TextView 		detail_btn, grade_btn, tv_type, tv_types, tv_vcode, tv_size,
					 		detail_appname, detail_download, tv_download, tv_cancel, down_num, tv_shiyong;
	private LinearLayout 	ll_back,ll_top_title, ll_download;
	private RelativeLayout  rl_down;
	private ProgressBar 	pb_down;
	private ImageView 		detail_icon;

	private DetailsInfoFragment detailsInfoFragment; // 介绍的fragment
	private DetailsMessageFragment detailsMessageFragment; // 评论的fragment
	private Fragment currentFragment; // 当前显示的Fragment
	private Context mContext;
	
	private ScanUtils scanUtils;
	private TypeToStringUtils utils;

	/**
	 * Set to the current instance in init, so the most recently created details screen can be
	 * reached statically.
	 */
	public static AppDetailsActivity detail;
	private int width;
	/**
	 * Stays true until the first onResume after init, so the refresh block in onResume runs only
	 * on later resumes, such as returning from another screen.
	 */
	private boolean isfrist = true;

	/**
	 * Minimum gap in milliseconds between accepted taps. The download label and the install/cancel
	 * area share lastClickTime, so a tap on either within 1000 ms of an accepted tap on the other
	 * is also dropped.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = 0;
	/**
	 * Download record found for this item in setViewData; the later label refreshes pass this same
	 * record to setDownTxt.
	 */
	private DownloadFileInfo downloadFileInfo;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_appdetails);
		MyApplication.NOW_ACTIVITY = "appdetailsActivity";
		mContext = this;
		detail = this;
		utils = new TypeToStringUtils(mContext);
		scanUtils = new ScanUtils(mContext);
		// 初始化获取下载列表
		MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
		// Item passed by the caller under the key object. Only setViewData checks it for null; the
		// other methods use it directly.
		item = (GameDetailItem) getIntent().getSerializableExtra("object");
		detailsInfoFragment = new DetailsInfoFragment();
		// Both fragments are given this activity before either is attached.
		detailsInfoFragment.setDetailsActivity(this);
		detailsMessageFragment = new DetailsMessageFragment();
		detailsMessageFragment.setDetailsActivity(this);
		/**
		 * 获取到当前屏幕的分辨率
		 */
		Display display = getWindowManager().getDefaultDisplay();
		Window window = getWindow();
		WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
		// Writes 80% of the display size into the window attributes; for example, a 1280 by 800
		// display gives 1024 by 640.
		windowLayoutParams.width = (int) (display.getWidth() * 0.8);
		windowLayoutParams.height = (int) (display.getHeight() * 0.8);
		// 注册一个状态监听器
		FileDownloader.registerDownloadStatusListener(this);
		isfrist = true;
	}

	@Override
	protected void initView() {
		detail_icon = (ImageView) findViewById(R.id.detail_icon); // 应用详情图标
		detail_appname = (TextView) findViewById(R.id.detail_appname); // 应用详情名称
		tv_type = (TextView) findViewById(R.id.tv_type); // 应用分类
		tv_types = (TextView) findViewById(R.id.tv_types); // 安装位置类型
		tv_vcode = (TextView) findViewById(R.id.tv_vcode); // 应用版本
		tv_size = (TextView) findViewById(R.id.tv_size); // 应用大小
		detail_btn = (TextView) findViewById(R.id.detail_btn); // 应用详情的选择按钮
		grade_btn = (TextView) findViewById(R.id.grade_btn); // 应用详情的选择按钮
		ll_back = (LinearLayout) findViewById(R.id.ll_back); // 返回按钮
		detail_download = (TextView) findViewById(R.id.detail_download); // 下载按钮
		ll_top_title = (LinearLayout) findViewById(R.id.ll_top_title); // 切换按钮背景
		tv_download = (TextView) findViewById(R.id.tv_download); // 下载量文字描述
		rl_down = (RelativeLayout) findViewById(R.id.rl_install); // 下载 安装，中断
		pb_down = (ProgressBar) findViewById(R.id.pb_down); // 进度条
		tv_cancel = (TextView) findViewById(R.id.tv_update_cancel);
		down_num = (TextView) findViewById(R.id.down_num); // 下载进度百分比
		ll_download = (LinearLayout) findViewById(R.id.ll_download);
		tv_shiyong = (TextView) findViewById(R.id.tv_shiyong);

	}

	@Override
	protected void setViewData() {
		MyUtils.getInstance().getRobotFiles();
		if (item != null) {
			/**
			 * 设置默认显示应用的介绍
			 */
			currentFragment = detailsInfoFragment;
			// The info fragment is added here without any hide, so addOrShowFragment later finds
			// it already added and only shows it.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.framelayout, detailsInfoFragment).commit();
			
			imageLoader.displayImage("http://files.shop.example:81/appstore/icon" + getParse().isNull(item.getIcon_url()), detail_icon, options);
			detail_appname.setText(getParse().isNull(item.getApp_name()));
			tv_type.setText(getParse().isNull(item.getCategory_name()));
			// An install_position of "1" selects the robot label; any other value selects the pad
			// label.
			if (item.getInstall_position().equals("1")) {
				tv_types.setText(" | " + getResources().getString(R.string.robot_type));
			} else {
				tv_types.setText(" | " + getResources().getString(R.string.pad_type));
			}
			int down_count = getParse().parseInt(item.getDown_count());
			
			ll_download.setVisibility(View.VISIBLE);
			tv_download.setText(down_count+"");
			tv_vcode.setText(getParse().isNull(item.getVersion()));
			tv_size.setText(getParse().isNull(item.getFile_size()));
			/*******************************************************************************
			 * 判断当前应用下载状态
			 */
			String apkName = getParse().isNull(item.getApk_url());
			// Looks up the item in the shared download list by the full URL, APKURL followed by
			// the apk path.
			downloadFileInfo = utils.getDownInfo(MyApplication.mDownloadFileInfos, APKURL + apkName);
			
			// Fallback for records stored under the older URL prefix: only the first file name
			// saved for this package is tried under OLD_APKURL.
			if(downloadFileInfo==null){
				List<String> fileNames = DatabaseHelper.queryFileName(item.getPackage_name());
				if(fileNames != null && fileNames.size() > 0){
					String fileNameA = fileNames.get(0);
					downloadFileInfo = utils.getDownInfo(MyApplication.mDownloadFileInfos, OLD_APKURL + fileNameA);
				}
			}
			
			// A non-empty cached status, keyed by app name, sets the label first. The open text
			// gets the open color; any other text gets the install color.
			Map<String, String> statusMaps = MyApplication.statusMaps;
			if(statusMaps != null && statusMaps.size() > 0){
				String appstatus =  getParse().isNull(statusMaps.get(item.getApp_name()));
				if(appstatus.length() > 0){
					detail_download.setText(appstatus);
					if(appstatus.equals(mContext.getString(R.string.open))){
						detail_download.setTextColor(mContext.getResources().getColor(R.color.open));
					}else{
						detail_download.setTextColor(mContext.getResources().getColor(R.color.install));
					}
				}
			}	
			// Runs after the cached status, so whatever setDownTxt writes takes the place of that
			// label.
			utils.setDownTxt(downloadFileInfo, detail_download, down_num, apkName,item.getPackage_name(),item.getVersion(),pb_down,rl_down);
			/********************************************************************************/
		}
	}

	@Override
	protected void initEvent() {
		detail_btn.setOnClickListener(this);
		grade_btn.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		detail_download.setOnClickListener(this);
		rl_down.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		getDataThread();
		// 用户检查是否有该文件的apk,为查找绑定应用使用
		MyUtils.getInstance().getRobotFiles();
		scanCallback();
		// The same callback is registered again in onsuccess and ondiscontinue, and removed in
		// onDestroy.
		TCPAsyncTask.getAsyncTask().addTcpListener(tcpResultCallback);
	}

	public void getDataThread() { // 请求网络获取详情数据
		String url =  "http://admin.shop.example:81/api/appstore/apps/detail";
		Map<String,String> mapPost = new HashMap<String,String>();
		mapPost.put("sku", item.getSku());
		// The handler is created once and kept, so repeated calls reuse one MyHandler.
		if (handler == null) {
			handler = new MyHandler(this);
		}
		// The two what codes given here are the ones handlerMessage treats as the JSON reply and
		// as a failure.
		new PostDataThread(mContext, url,mapPost, handler, 0x8000,
				0x9999).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.detail_download: // 正常情况下点击下载
			// Example: a tap at 10,500 ms after one accepted at 10,000 ms gives a gap of 500,
			// which is not over 1000, so it is ignored. A gap of exactly 1000 is also ignored.
			long currentTime2 = Calendar.getInstance().getTimeInMillis();
			if (currentTime2 - lastClickTime > MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentTime2;
				AppIntent.downClick(mContext, detail_download, null, item);
				// Only the plain download text is replaced with the connecting text here; any
				// other label is left unchanged.
				String txt = detail_download.getText().toString();
				if(txt.equals(context.getString(R.string.download))){
					detail_download.setText(context.getString(R.string.down_connecting));
				}
			}	
			break;
		case R.id.detail_btn: // 介绍的按钮
			// Tab switch: the background and text colors mark the selected tab, then its fragment
			// is shown in the shared container.
			ll_top_title.setBackgroundResource(R.drawable.jieshao_icon);
			detail_btn.setTextColor(getResources().getColor(R.color.white));
			grade_btn.setTextColor(getResources().getColor(R.color.bcbcbc));
			addOrShowFragment(getSupportFragmentManager().beginTransaction(), detailsInfoFragment);
			break;

		case R.id.grade_btn: // 评论的按钮
			ll_top_title.setBackgroundResource(R.drawable.pingjia_icon);
			detail_btn.setTextColor(getResources().getColor(R.color.bcbcbc));
			grade_btn.setTextColor(getResources().getColor(R.color.white));
			addOrShowFragment(getSupportFragmentManager().beginTransaction(), detailsMessageFragment);
			break;
			
		case R.id.rl_install:
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentTime;
				String apkName = getParse().isNull(item.getApk_url());
				// Cancels the record found under APKURL plus the item's apk path, then reloads the
				// shared download list from FileDownloader.
				CancelDown.cancelDown(mContext, FileDownloader.getDownloadFile(APKURL + apkName), rl_down, detail_download,item.getApp_name());
				updateShow();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 0x8000:
			// msg.obj must be the parsed JSON reply. A missing data key or use_model value throws,
			// the exception is only printed, and tv_shiyong stays unchanged.
			JSONObject appobj= (JSONObject) msg.obj;
			if(appobj != null){
				try {
					JSONObject data = appobj.getJSONObject("data");
					if(data != null){
						String bigType = getParse().isNull(item.getModel_id());
						String shiyong = getParse().isNull(data.get("use_model"));
						if(shiyong.length() > 0){
							// Each comma-separated entry is converted with ChatType and the
							// results are joined with commas. For example, use_model "x,y" shows
							// the shiyong text, a space, then chatType(x) + "," + chatType(y).
							String[] sylist = shiyong.split(",");
							if(sylist.length > 1){
								String shiyongstr = "";
								for(int i= 0 ;i < sylist.length;i++){
									if(i > 0 && i < sylist.length){
										shiyongstr += "," + new ChatType(mContext).chatType(sylist[i], bigType);
									}else{
										shiyongstr += new ChatType(mContext).chatType(sylist[i], bigType);
									}
								}
								tv_shiyong.setText(mContext.getString(R.string.shiyong) + " " + shiyongstr);
							}else if(sylist.length > 0){
								String shiyongstr = new ChatType(mContext).chatType(sylist[0], bigType);
								tv_shiyong.setText(mContext.getString(R.string.shiyong) + " " + shiyongstr);
							}
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Both failure codes only log; the screen keeps the data it got from the intent.
		case 0x9998:
			Log.i("tsg", "获取应用详情失败");
			break;
		case 0x9999:
			Log.i("tsg", "获取应用详情失败");
			break;
		default:
			break;
		}
	}

	/**
	 * @方法说明：添加或者显示fragment
	 * @方法名称：addOrShowFragment
	 * @param transaction
	 * @param fragment
	 * @返回值：void
	 */
	private void addOrShowFragment(FragmentTransaction transaction,Fragment fragment) {
		// Returns without any change before setViewData has set currentFragment, or when the
		// chosen tab is already showing.
		if (currentFragment == null || currentFragment == fragment) {
			return;
		}
		if (fragment != detailsInfoFragment) {
		}
		if (!fragment.isAdded()) { 																// 如果当前fragment未被添加，则添加到Fragment管理器中
			transaction.hide(currentFragment).add(R.id.framelayout, fragment).commit();
		} else {
			transaction.hide(currentFragment).show(fragment).commit();
		}
		// currentFragment tracks the visible fragment, so the next switch hides the right one.
		currentFragment = fragment;
	}

	public void updateShow() {
		// Replaces the shared list with FileDownloader's current list; this runs after most
		// download events so later lookups see the current state.
		MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
	}
	
	public boolean addNewDownloadFileInfo(DownloadFileInfo downloadFileInfo) {
		// Adds only a non-null record that is not already in the list and shares no URL with an
		// entry in it, and returns true only when it was added. A record whose URL matches an
		// existing entry returns false and leaves the list unchanged.
		if (null != downloadFileInfo
				&& !MyApplication.mDownloadFileInfos.contains(downloadFileInfo)) {
			boolean isFind = false;
			for (DownloadFileInfo df : MyApplication.mDownloadFileInfos) {
				if (null != df && df.getUrl().equals(downloadFileInfo.getUrl())) {
					isFind = true;
					break;
				}
			}
			if (isFind) {
				return false;
			}
			MyApplication.mDownloadFileInfos.add(downloadFileInfo);

			return true;
		}

		return false;
	}
	@Override
	public void onFileDownloadStatusCompleted(
			final DownloadFileInfo downloadFileInfo) {
		final String fileName = downloadFileInfo.getFileName();
		String fileapkName = getParse().isNull(item.getApk_url());
		if(fileapkName.length() > 0){
			// The apk path is reduced to its file name only when splitting on / gives exactly four
			// parts. For example, /a/b/x.apk gives an empty first part, then a, b and x.apk, so
			// x.apk is compared; other shapes are compared whole.
			String[] apkNames = fileapkName.split("/");
			if(apkNames.length == 4){
				fileapkName = apkNames[3];
			}
		}
		// Only the item's own download updates this screen. Completions of other files skip this
		// block, including the list reload at its end.
		if (fileapkName.equals(fileName)) {
			utils.setDownTxt(downloadFileInfo, detail_download, down_num, getParse().isNull(item.getApk_url()),item.getPackage_name(),item.getVersion(),pb_down,rl_down);
			rl_down.setVisibility(View.GONE);
			detail_download.setVisibility(View.VISIBLE);
			MyApplication.isupdateInfo = true;
			DatabaseHelper.updateStatus(fileName,2+"");
			if (fileName != null) {
				int down_count = getParse().parseInt(item.getDown_count());
				// Shows one more than the count that came with the item, without fetching a new
				// count.
				tv_download.setText(down_count+1+"");
				DatabaseHelper.updateStatus(fileName,2+"");
				// When apkisdown reports the file, AppIntent.downText redraws the label from the
				// package name and version.
				if(MyUtils.getInstance().apkisdown(fileapkName)){
					AppIntent appIntent = new AppIntent(mContext, detail_download,item.getInstall_position(),item.getApp_name(),fileapkName);
					appIntent.downText(item.getPackage_name(),item.getVersion());
				}
				// Runs on the shared pool, off the main thread. In order, it deletes database rows
				// with other file names for the same package, renames the download, deletes files
				// in FILE_USER whose package matches, then copies the download there under the new
				// name. Because the deletion happens before the copy, the new copy is not removed
				// by the package match.
				MyApplication.fixedThreadPool.execute(new Runnable() {
					
					@Override
					public void run() {
						ApkStatus apkstatus = DatabaseHelper.query(fileName);
						// With no database row, packageName stays empty rather than null, so the
						// lookup below runs with an empty package name.
						String packageName = "";
						if(apkstatus != null){
							 packageName = apkstatus.getPackageName();
						}
						if(packageName != null){
							List<String> fileNames = DatabaseHelper.queryFileName(packageName);
							for(int i = 0;i < fileNames.size();i++){
								String fileNameA = fileNames.get(i);
								if(!fileNameA.equals(fileName)){
									DatabaseHelper.delete(fileNameA);
								}
							}
						}
						LogMgr.e(TAG,"开始复制");
						String rename = CommonUtils.renameFile(context,
								FILE_DOWNLOAD_PATH + File.separator + fileName,
								fileName);
						
						File[] files = FileUtils.getFiles(FILE_USER + "/");
						if (files != null && files.length > 0) {
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								new FileUtils(context);
								String apkPackageName = FileUtils.getPackageName(file);
								if (apkPackageName.equals(packageName)) {
									file.delete();
								}
							}
						}
						CommonUtils.copyFile(
								context,
								FILE_DOWNLOAD_PATH + "/" + fileName,
								FILE_USER + "/" + rename,
								new File(FILE_USER));
					}
				});
			}
			updateShow();
		}
	}

	@Override
	public void onFileDownloadStatusDownloading(
			DownloadFileInfo downloadFileInfo, float downloadSpeed,long remainingTime) {
		String fileName = downloadFileInfo.getFileName();
		if(fileName != null){
			String fileapkName = getParse().isNull(item.getApk_url());
			if(fileapkName.length() > 0){
				String[] apkNames = fileapkName.split("/");
				if(apkNames.length == 4){
					fileapkName = apkNames[3];
				}
			}
			if (fileName.equals(fileapkName)) {	
				// Sizes are in MB; for example, 12.5 of 50 MB gives 25.0 percent. Math.round
				// returns a long, so dividing by 100 drops the decimals: 45.678 percent becomes
				// 4568, then 45, and 45% is shown. When both sizes are zero the ratio is NaN,
				// which Math.round turns into 0, so 0% is shown.
				double loaddata = downloadFileInfo.getDownloadedSizeLong()/1024f/1024f;// 已下载的
				double alldata = downloadFileInfo.getFileSizeLong()/1024f/1024f;
				double c = loaddata/alldata;
				double downpre = c*100;
				downpre = Math.round(downpre*100)/100; 
				downpre =  Math.floor(downpre);
				String status = (int)downpre+"%";
				// While progress shows, the download label is hidden; the completed and failed
				// callbacks swap the two back.
				rl_down.setVisibility(View.VISIBLE);
				detail_download.setVisibility(View.GONE);
				pb_down.setProgress((int)downpre);
				down_num.setText(status);
			}
		}
		// Reloads the list on every progress tick for any file, not only this item's.
		updateShow();
	}

	@Override
	public void onFileDownloadStatusFailed(String url,
			DownloadFileInfo downloadFileInfo,
			OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
		// There is no file-name check here, so any failed download that FileDownloader reports
		// sets this screen's label to the fail text.
		detail_download.setVisibility(View.VISIBLE);
		rl_down.setVisibility(View.GONE);
		detail_download.setText(context.getString(R.string.down_fail));
		if (downloadFileInfo != null){
			// Status "3" is written only when a record came with the failure; a null record only
			// changes the screen.
			DatabaseHelper.updateStatus(downloadFileInfo.getFileName(),3+"");
		}
		updateShow();
	}
	@Override
	public void onFileDownloadStatusPaused(
			DownloadFileInfo downloadFileInfo) {
		// Stores status "5" for the paused file. Like the failed callback, this sets the label
		// without comparing file names.
		DatabaseHelper.updateStatus(downloadFileInfo.getFileName(),5+"");
		detail_download.setText(context.getString(R.string.down_pause));
		updateShow();
	}
	
	@Override
	public void onFileDownloadStatusPrepared(
			DownloadFileInfo downloadFileInfo) {
		detail_download.setText(context.getString(R.string.down_connecting));
		updateShow();
	}
	@Override
	public void onFileDownloadStatusPreparing(
			DownloadFileInfo downloadFileInfo) {
		String fileName = downloadFileInfo.getFileName();
		detail_download.setText(context.getString(R.string.down_connecting));
		updateShow();
	}
	
	@Override
	public void onFileDownloadStatusWaiting(
			DownloadFileInfo downloadFileInfo) {
		// Waiting records are added to the shared list before updateShow replaces it with
		// FileDownloader's list.
		addNewDownloadFileInfo(downloadFileInfo);
		String fileName = downloadFileInfo.getFileName();
		LogMgr.d("quhw,waiting");
		detail_download.setText(context.getString(R.string.down_wait));
		updateShow();
	}

	@Override
	public void onFileDownloadStatusRetrying(
			DownloadFileInfo downloadFileInfo, int retryTimes) {
		// A retry only reloads the list; the label keeps its last text.
		updateShow();
	}

	/**
	 * TCP回调
	 */
	private TCPResultCallback tcpResultCallback = new TCPResultCallback() {

		@Override
		public void onSuccess(byte[] data) {
			LogMgr.d(">>>> TCPResultCallback onSuccess:" + Utils.bytesToString(data, data.length));
			// 机器人返回的文件目录应答
			if (data[5] == -93 && data[6] == 2) {
				// DataProcess.getData extracts the payload bytes, which are read as UTF-8 JSON.
				byte[] bytes = DataProcess.getData(data);
				try {
					String s = new String(bytes,"UTF-8");
					LogMgr.d("data:"+s);
					JSONObject jsstr = new JSONObject(s);
					JSONArray array = jsstr.optJSONArray("applist");
				// A non-empty applist clears robotFiles and reloads them; an empty array leaves
				// the cached list as it is. A reply without applist makes optJSONArray return
				// null, and the resulting exception is caught and printed.
				if(array.length() > 0){
					MyApplication.robotFiles.clear();
					MyUtils.getInstance().getRobotFiles();
				}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		@Override
		public void onFailure(String message) {
			LogMgr.d(">>>> TCPResultCallback onFailure data:" + message);
		}

	};

	/**
	 * Looks up the stored record for a downloaded file name and checks whether its package is
	 * installed. A null, empty or unknown name gives false.
	 */
	public boolean apkisinstall(String apkNamess){
		boolean isinstall = false;
		if(apkNamess != null && apkNamess.length() > 0){
			ApkStatus apkStatus = DatabaseHelper.query(apkNamess);
			if(apkStatus != null){
				isinstall = isAppInstalled(apkStatus.getPackageName());
			}
		}
		return isinstall;
	}
	
	/**
	    * 判断该包名的应用是否已安装
	    * @param uri
	    * @return
	    */
	  private  boolean isAppInstalled(String uri) {
	      boolean  installed  = false;
	      try {
		      PackageManager pm = mContext.getPackageManager();
		      // getPackageInfo throws when the package is not installed, so reaching the next line
		      // means it is; any exception counts as not installed.
		      pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
		      installed = true;
	      } catch(Exception e) {
	    	  Log.i("error", "AppDetailsActivity_551");
	    	  installed = false;
	      }
	      return installed;
	  }
	  
	  	@Override
		protected void onResume() {
			super.onResume();
			MyApplication.curActivity = "detail";
			
			// 获取语言包
			Resources resources = getResources();
			Configuration config = resources.getConfiguration();
			Locale locale = config.locale;
			// Compares the locale's display country name, not its language, with the one stored on
			// an earlier resume; the first resume only stores it. On a change, the app's launch
			// activity is started with CLEAR_TOP and the new name is stored.
			String language = locale.getDisplayCountry();
			if (MyApplication.nowlanguage == null) {
				MyApplication.nowlanguage = language;
			} else if (!language.equals(MyApplication.nowlanguage)) { // 语言发生改变，
				Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				MyApplication.nowlanguage = language;
			}
			
			
			MobclickAgent.onResume(this);
			
			
			// The first resume after init only clears the flag; later resumes rerun scanCallback
			// and redraw the label.
			if(isfrist){
				isfrist = false;
			}else{
				scanCallback();
				if(!MyApplication.isCloseScan){
	  				ScanQRAsyncTask.getAsyncTask().offLineConnect(this);
	  			}
				String fileapkName = getParse().isNull(item.getApk_url());
				if(fileapkName.length() > 0){
					String[] apkNames = fileapkName.split("/");
					if(apkNames.length == 4){
						fileapkName = apkNames[3];
					}
				}
				
				List<String> fileNames = DatabaseHelper.queryFileName(item.getPackage_name());
				if(fileNames != null && fileNames.size() > 0){
					// Whenever the list is non-empty, the loop leaves fileapkName equal to the
					// last stored name: a different last name is assigned, and an equal one
					// already matches. For example, names [x.apk, y.apk] give y.apk.
					for(int i = 0;i < fileNames.size();i++){
						String fileNameA = fileNames.get(i);
						if(!fileapkName.equals(fileNameA)){
							fileapkName = fileNameA;
						}
					}
				}
				// This runs once a completed download has set isupdateInfo; the flag is not
				// cleared here, so every later resume repeats the check. A file that is downloaded
				// and installed with no update needed shows open; one downloaded but not installed
				// goes to setDownTxt without progress views; one not downloaded shows open if a
				// database row exists, otherwise download.
				if(MyApplication.isupdateInfo){
					if(MyUtils.getInstance().apkisdown(fileapkName)){
						if(apkisinstall(fileapkName)){
						    boolean isupdate =  MyUtils.getInstance().isneedupdate(mContext,fileapkName);
						    if(!isupdate){ //不需要更新
						    	detail_download.setText(mContext.getString(R.string.open));
						    	detail_download.setTextColor(mContext.getResources().getColor(R.color.open));
						    }
						}else{
							utils.setDownTxt(downloadFileInfo, detail_download, down_num, getParse().isNull(item.getApk_url()),item.getPackage_name(),item.getVersion(),null,null);
						}
					}else{
						ApkStatus apk = DatabaseHelper.query(fileapkName);
						if(apk != null){
							detail_download.setTextColor(mContext.getResources().getColor(R.color.open));
							detail_download.setText(mContext.getString(R.string.open));
						}else{
							detail_download.setTextColor(mContext.getResources().getColor(R.color.blues));
							detail_download.setText(mContext.getString(R.string.download));
						}
					}
				 }
				 // isdelete is cleared before use, so the open label is applied once per deletion
				 // signal, and only when a database row for the file remains.
				 if(MyApplication.isdelete){
					 MyApplication.isdelete = false;
					 ApkStatus apk = DatabaseHelper.query(fileapkName);
					 if(apk != null){
						 detail_download.setTextColor(mContext.getResources().getColor(R.color.open));
						 detail_download.setText(mContext.getString(R.string.open));
					 }
				 }
			}
	  	}
	  	
		/**
		 * Redraws the label from the robot files already loaded, unlike refresh, which clears and
		 * reloads them first.
		 */
		public void refreshFromLoadedRobotFiles() {
			scanCallback();
			String fileapkName = getParse().isNull(item.getApk_url());
			if(fileapkName.length() > 0){
				String[] apkNames = fileapkName.split("/");
				if(apkNames.length == 4){
					fileapkName = apkNames[3];
				}
			}
			utils.setDownTxt(downloadFileInfo, detail_download, down_num, getParse().isNull(item.getApk_url()),item.getPackage_name(),item.getVersion(),pb_down,rl_down);
		}
		
	  	/**
	  	 * Clears the cached robot file list and reloads it before redrawing the label.
	  	 */
	  	public void refresh() {
			MyApplication.robotFiles.clear();
			MyUtils.getInstance().getRobotFiles();
			scanCallback();
			String fileapkName = getParse().isNull(item.getApk_url());
			if(fileapkName.length() > 0){
				String[] apkNames = fileapkName.split("/");
				if(apkNames.length == 4){
					fileapkName = apkNames[3];
				}
			}
			utils.setDownTxt(downloadFileInfo, detail_download, down_num, getParse().isNull(item.getApk_url()),item.getPackage_name(),item.getVersion(),pb_down,rl_down);		
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
		
		@Override
		protected void onStop() {
			super.onStop();
			// When the app is no longer in the foreground, the shared TCP task is closed; moving
			// to another screen of the same app keeps it open.
			boolean isAppOn = MyUtils.isAppOnForeground(mContext);
			if(!isAppOn){
				TCPAsyncTask.getAsyncTask().close();
			}
		}
	  
	  @Override
		protected void onDestroy() {
			super.onDestroy();
			// 销毁一个状态监听器
			FileDownloader.unregisterDownloadStatusListener(this);
			TCPAsyncTask.getAsyncTask().removeTcpListener(tcpResultCallback);
	  }

	/**
	 * When the connection succeeds, robot files are reloaded and the TCP callback is registered
	 * again.
	 */
	@Override
	protected void onsuccess(int type, String message) {
		LogMgr.d("机器人连接状态获取成功:type:" + type + "  string:" + message);
		MyUtils.getInstance().getRobotFiles();
		TCPAsyncTask.getAsyncTask().addTcpListener(tcpResultCallback);
	}

	@Override
	protected void onfailure(int type, String message) {

	}

	@Override
	protected void ondiscontinue(int port) {
		LogMgr.d("机器人连接状态获取成功:type:" + port);
		MyApplication.refreshdata = true;
		MyApplication.robotFiles.clear();
		String fileapkName = getParse().isNull(item.getApk_url());
		if(fileapkName.length() > 0){
			String[] apkNames = fileapkName.split("/");
			if(apkNames.length == 4){
				fileapkName = apkNames[3];
			}
		}
		utils.setDownTxt(downloadFileInfo, detail_download, down_num, getParse().isNull(item.getApk_url()),item.getPackage_name(),item.getVersion(),pb_down,rl_down);		
		TCPAsyncTask.getAsyncTask().addTcpListener(tcpResultCallback);
	}

}
