/*
 * Manages the robot link and APK installs for the app store client, working through the shared
 * TCPAsyncTask and ScanQRAsyncTask singletons. It shows the link state as an icon, ends the link
 * when the user confirms, and starts a scan when there is no link. It also offers install or
 * update dialogs for APKs that are already downloaded. For robot installs, installRobot checks the
 * link and whether the robot model fits, then hands off to transFile. transFile works out the
 * local file name, holds a wake lock and sends the file while a progress dialog follows the send
 * callbacks. The fields progress, proTxt, mProgressBar and mDownDialog are set by transFile before
 * the send starts and are then written by its callbacks, so a second transfer on the same instance
 * replaces them.
 */
package com.dalmelia.scan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.activity.AppDetailsActivity;
import com.dalmelia.activity.DownloadAllActivity;
import com.dalmelia.activity.MainActivity;
import com.dalmelia.activity.MoreActivity;
import com.dalmelia.activity.SearchActivity;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.control.SendBroadcastThread;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.application.MyApplication;
import com.dalmelia.apdemo.view.BaseDialog;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.utils.CommonUtils;
import com.dalmelia.utils.GetApkVersion;
import com.dalmelia.utils.ToastUtils;
import com.app.appstoreclient.R;

import java.io.File;
import java.util.List;

/**
 * Implementing Contants lets FILE_DOWNLOAD_PATH be used without qualification when building local
 * APK paths.
 */
public class ScanUtils implements Contants {
	/**
	 * Every dialog, resource lookup and system service in this class goes through this context,
	 * and the install intents add FLAG_ACTIVITY_NEW_TASK before being started from it.
	 */
	Context context;
	/**
	 * Whole percentage from the latest send callback, cut down from the float value, so 42.7 is
	 * stored as 42.
	 */
	private int progress;
	private TextView proTxt;
	private Dialog mDownDialog;
	private ProgressBar mProgressBar;
	/**
	 * Message code for mHandler: a message with this what copies progress into the bar and the
	 * percentage label.
	 */
	private static final int TRANS = 0x110;
	/**
	 * Set true when transFile begins and again when a failure dialog is shown; installRobot resets
	 * it to false on every call.
	 */
	private boolean reconnect = false;// 是否已开始传输
	/**
	 * Set true by onSuccess and false by every progress update; onFailure shows its retry dialog
	 * only while this is false, so a failure after a success stays silent.
	 */
	private boolean refail = false;// 是否已收到传输结果
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this instance, so
	 * handleMessage runs there and may touch views only if that is the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRANS:
				mProgressBar.setProgress(progress);
				proTxt.setText(progress + "%");
				break;
			default:
				break;
			}
		}
	};

	public ScanUtils(Context context) {
		this.context = context;
	}

	/***
	 * 判断是否连机过机器人并改变底部图标变化
	 * 
	 * @param image 底部的图标
	 */
	public void scanBool(final ImageView image) {
		// The icon depends on the keep-alive state alone; when it is false no type lookup happens.
		if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
			// Appending an empty string turns whatever getType returns into text, so 4 becomes "4"
			// and is matched against the string cases below.
			String type = ScanQRAsyncTask.getAsyncTask().getType() + "";
			ScanQRAsyncTask.getAsyncTask().getConnectedRobotType();
			// Types 3 and 5 and any value outside 1 to 6 all fall back to the same "others" icon.
			if (type.equals("1")) {
				image.setImageResource(R.drawable.home_top_left_c);
			} else if (type.equals("2")) {
				image.setImageResource(R.drawable.home_top_left_m);
			} else if (type.equals("3")) {
				image.setImageResource(R.drawable.home_top_left_others);
			} else if (type.equals("4")) {
				image.setImageResource(R.drawable.home_top_left_f);
			} else if (type.equals("5")) {
				image.setImageResource(R.drawable.home_top_left_others);
			} else if (type.equals("6")) {
				image.setImageResource(R.drawable.home_top_left_af);
			} else {
				image.setImageResource(R.drawable.home_top_left_others);
			}
		} else {
			// When there is no link, the cached robot file list is emptied at the same moment the
			// icon is reset, so no stale entries outlive the link.
			image.setImageResource(R.drawable.home_top_right);
			MyApplication.robotFiles.clear();
		}
	}

	/***
	 * 关闭机器人连接
	 * 
	 * @param image 底部的图标
	 * @param activity 　当前所在的界面
	 */
	public void scanClose(final ImageView image, final String activity) {
		// Without a live link this method does nothing and no dialog appears.
		if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View viewdialog = inflater.inflate(R.layout.dialog_double, null);
			final BaseDialog dialog = new BaseDialog(context);
			dialog.setContentView(viewdialog);
			dialog.show();
			// The size comes from dimension resources and is applied after show(); every dialog in
			// this class repeats this sizing step.
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y910);
			params.height = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y480);
			dialog.getWindow().setAttributes(params);
			// An empty BitmapDrawable replaces the window background, so only the inflated layout
			// draws its own look.
			dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
			TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
			TextView tv_cancel = (TextView) viewdialog.findViewById(R.id.tv_cancel);
			TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
			tv_message.setText(context.getResources().getString(R.string.close_connect));
			tv_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming dismisses the dialog, flags a data refresh, drops cached robot
					// files, closes the sockets, resets the icon and turns off auto-reconnect, all
					// before the calling screen is refreshed.
					dialog.dismiss();
					MyApplication.refreshdata = true;
					MyApplication.robotFiles.clear();
					disConnect();
					image.setImageResource(R.drawable.home_top_right);
					ScanQRAsyncTask.getAsyncTask().setAutoReconnect(false);
					// activity must not be null; its key picks which screen's static instance is
					// refreshed, and an unknown key refreshes nothing.
					if (activity.equals("searchactivity")) {
						// The static instance named here must already exist, or this call throws.
						SearchActivity.search.refresh();
					} else if (activity.equals("mainactivity")) {
						MainActivity.main.refresh();
					} else if (activity.equals("downloadactivity")) {
						DownloadAllActivity.down.refresh();
					} else if (activity.equals("moreactivity")) {
						MoreActivity.more.refresh();
					} else if (activity.equals("appdetailactivity")) {
						AppDetailsActivity.detail.refresh();
					}
				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	/***
	 * 断开所有连接
	 */
	private void disConnect() {
		// The TCP keep-alive task is closed first, then every broadcast socket; after that the
		// global reconnect flag is cleared and auto-reconnect is turned off so the scan task does
		// not bring the link back.
		TCPAsyncTask.getAsyncTask().close();
		SendBroadcastThread.getBroadcastThread().closeAllSocket();
		GlobalConfig.IS_CONNECT_AGAIN = false;
		ScanQRAsyncTask.getAsyncTask().setAutoReconnect(false);
	}

	/***
	 * 常规扫描连接
	 */
	public void scanStart() {
		// Scanning starts only when there is no keep-alive link, so calling this while connected
		// has no effect.
		if (!TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
			String version = GetApkVersion.getAppVersionCodeorName(context,0);
			// The version string from GetApkVersion is passed to startScan together with 8, and
			// both global refresh flags are raised for code that reads them.
			ScanQRAsyncTask.getAsyncTask().startScan(8, version);
			MyApplication.refreshdata = true;
			MyApplication.isupdateInfo = true;
		}
	}

	/***
	 * 点击安装和更新
	 * 
	 * @param apkName 当前正确文件名  packagename 根据包名判断文件名
	 * @param packagename
	 */
	public void apkDownload(String apkName, String packagename) {
		// apkName must not be null. A path that splits into exactly four parts keeps only the last
		// one: "/a/b/app.apk" gives "", "a", "b", "app.apk", so apkName becomes "app.apk". Any
		// other count keeps the string as given.
		if (apkName.length() > 0) {
			String[] apkNames = apkName.split("/");
			if (apkNames.length == 4) {
				apkName = apkNames[3];
			}
		}
		// Each database file name that differs from the current one replaces it, so after the loop
		// apkName equals the last entry. For the list ["x.apk", "y.apk"] it ends as "y.apk". A
		// null or empty list leaves it unchanged.
		List<String> fileNames = DatabaseHelper.queryFileName(packagename);
		if (fileNames != null && fileNames.size() > 0) {
			for (int i = 0; i < fileNames.size(); i++) {
				String fileNameA = fileNames.get(i);
				if (!apkName.equals(fileNameA)) {
					apkName = fileNameA;
				}
			}
		}

		// The path is built once, before any branch, and is captured by the click listeners below.
		final String installFilePath = FILE_DOWNLOAD_PATH + "/" + apkName;// 安装文件路径
		// If the package for this file is not installed, the user is offered a fresh install.
		// Otherwise the installed and archived version codes are compared to choose between an
		// update prompt and an "already installed" notice.
		if (!apkisinstall(apkName)) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View viewdialog = inflater.inflate(R.layout.dialog_double, null);
			final BaseDialog dialog = new BaseDialog(context);
			dialog.setContentView(viewdialog);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y910);
			params.height = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y480);
			dialog.getWindow().setAttributes(params);
			dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
			TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
			TextView tv_cancel = (TextView) viewdialog.findViewById(R.id.tv_cancel);
			TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
			tv_message.setText(context.getResources().getString(R.string.dialog_message_install));
			tv_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					String apkFilePath = new StringBuffer(installFilePath).toString();
					// 跳到系统安装页面
					Intent install = new Intent(Intent.ACTION_VIEW);
					// The system installer is opened on a file URI with the APK MIME type; the
					// new-task flag lets the intent start from any context.
					install.setDataAndType(Uri.parse("file://" + apkFilePath), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(install);
				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			// The installed version code is looked up through the package name stored in the same
			// database row that apkisinstall used.
			int old_vcode = GetApkVersion.getAppVersionCode(context, DatabaseHelper.query(apkName).getPackageName());
			int new_vcode = 0;
			try {
				PackageManager pm = context.getPackageManager();
				// The archive on disk is read for its version code. A null result or any exception
				// gives 0, so an unreadable file never counts as newer. For example, installed 12
				// and archive 13 leads to the update dialog, while an archive of 12 or 0 leads to
				// the "installed" notice.
				PackageInfo info = pm.getPackageArchiveInfo(FILE_DOWNLOAD_PATH + "/" + apkName, PackageManager.GET_ACTIVITIES);
				new_vcode = info == null ? 0 : info.versionCode;
			} catch (Exception e) {
				Log.i("error", "ScanUtils_294");
				new_vcode = 0;
			}
			Log.i("old_vcode", old_vcode+"");
			Log.i("new_vcode", new_vcode+"");
			if (old_vcode < new_vcode) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View viewdialog = inflater.inflate(R.layout.dialog_double, null);
				// This branch uses AlertDialog.Builder instead of BaseDialog; show() creates and
				// displays the dialog, and the window is then sized like the others.
				final AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
				builder2.setView(viewdialog);
				builder2.create();
				final AlertDialog dialog2 = builder2.show();
				dialog2.setCanceledOnTouchOutside(false);
				WindowManager.LayoutParams params = dialog2.getWindow().getAttributes();
				params.width = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y910);
				params.height = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y480);
				dialog2.getWindow().setAttributes(params);
				dialog2.getWindow().setBackgroundDrawable(new BitmapDrawable());
				TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
				TextView tv_cancel = (TextView) viewdialog.findViewById(R.id.tv_cancel);
				TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
				tv_message.setText(context.getResources().getString(R.string.dialog_message_install_update));
				tv_submit.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						dialog2.dismiss();
						String apkFilePath = new StringBuffer(installFilePath).toString();
						// 跳到系统安装页面
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.parse("file://" + apkFilePath), "application/vnd.android.package-archive");
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(install);
					}
				});

				tv_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog2.dismiss();
					}
				});
			} else {
				// comment_dialog has only a submit button, which here just closes the notice.
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View viewdialog = inflater.inflate(R.layout.comment_dialog, null);
				final BaseDialog dialog1 = new BaseDialog(context);
				dialog1.setContentView(viewdialog);
				dialog1.show();
				dialog1.setCanceledOnTouchOutside(false);
				WindowManager.LayoutParams params = dialog1.getWindow().getAttributes();
				params.width = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y910);
				params.height = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y480);
				dialog1.getWindow().setAttributes(params);
				dialog1.getWindow().setBackgroundDrawable(new BitmapDrawable());
				TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
				TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);

				tv_message.setText(context.getString(R.string.dialog_message_installed));
				tv_submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
					}
				});
			}
		}
	}

	// 判断是否安装
	private boolean isAppInstalled(String uri) {
		// getPackageInfo throws when the package manager does not know the name; any exception is
		// caught and reported as not installed.
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (Exception e) {
			installed = false;
			Log.i("error", "ScanUtils_401");
		}
		return installed;
	}

	/***
	 * 传输机器人程序
	 * 
	 * @param apkName
	 * @param version
	 * @param txt
	 * @param type
	 * @param use_model
	 * @param robotVersion
	 * @param ll
	 * @param packagename
	 */
	public void installRobot(final String apkName, final String version, TextView txt, String type, String use_model, final TextView robotVersion, final LinearLayout ll, final String packagename) {
		reconnect = false;
		refail = false;
		// The link state and brain version are both read once here; brainVersion is passed on to
		// transFile, where it selects the send command.
		boolean connect = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
		final int brainVersion = TCPAsyncTask.getAsyncTask().getBrainVersion();
		if (connect) {
			if (!reconnect) {
				String robotBigType = ScanQRAsyncTask.getAsyncTask().getType() + "";
				String robotType = ScanQRAsyncTask.getAsyncTask().getConnectedRobotType() + "";
				// Type "0" sends the file without any model check.
				if (type.equals("0")) {
					transFile(apkName, version, brainVersion, txt, robotVersion, ll, packagename);
				} else {
					boolean isok = false;
					// use_model is a comma-separated list of allowed robot types. For "11,12" with
					// robotType "12" the loop finds a match. A single entry is compared with
					// robotType as a whole.
					String[] sylist = use_model.split(",");
					if (sylist.length > 1) {
						for (int i = 0; i < sylist.length; i++) {
							if (sylist[i].equals(robotType)) {
								isok = true;
								break;
							}
						}
					} else if (robotType.equals(use_model)) {
						isok = true;
					}
					if (isok) {
						transFile(apkName, version, brainVersion, txt, robotVersion, ll, packagename);
					} else {
						// 机器型号不对
						if (robotBigType.equals("1") && type.equals("1")) {
							transFile(apkName, version, brainVersion, txt, robotVersion, ll, packagename);
						} else if (robotBigType.equals("2") && type.equals("2")) {
							transFile(apkName, version, brainVersion, txt, robotVersion, ll, packagename);
						} else {// 大小类型不对
							LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final View viewdialog = inflater.inflate(R.layout.comment_dialog, null);
							final BaseDialog dialog3 = new BaseDialog(context);
							dialog3.setContentView(viewdialog);
							dialog3.show();
							WindowManager.LayoutParams params = dialog3.getWindow().getAttributes();
							params.width = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y910);
							params.height = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y480);
							dialog3.getWindow().setAttributes(params);
							dialog3.getWindow().setBackgroundDrawable(new BitmapDrawable());
							TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
							TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);

							tv_message.setText(context.getResources().getString(R.string.error_robot_type));
							tv_submit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog3.dismiss();
								}
							});
						}
					}
				}
			}
		} else {
			// With no live link, the user gets an interrupted-scan notice and nothing is sent.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View viewdialog = inflater.inflate(R.layout.comment_dialog, null);
			final BaseDialog dialog2 = new BaseDialog(context);
			dialog2.setContentView(viewdialog);
			dialog2.show();
			dialog2.setCanceledOnTouchOutside(false);
			WindowManager.LayoutParams params = dialog2.getWindow().getAttributes();
			params.width = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y910);
			params.height = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y480);
			dialog2.getWindow().setAttributes(params);
			dialog2.getWindow().setBackgroundDrawable(new BitmapDrawable());
			TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
			TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
			tv_message.setText(context.getResources().getString(R.string.scan_interrupt));
			tv_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
				}
			});
		}
	}

	// 判断是否安装
	public boolean apkisinstall(String apkNamess) {
		// When there is no database row, the empty package name is passed to isAppInstalled as it
		// stands.
		ApkStatus apkStatus = DatabaseHelper.query(apkNamess);
		String packageName = "";
		if (apkStatus != null) {
			packageName = apkStatus.getPackageName();
		}
		return isAppInstalled(packageName);
	}

	/***
	 * 传输文件
	 * 
	 * @param apkName
	 * @param version
	 * @param brainVersion
	 * @param txt
	 * @param robotVersion
	 * @param ll
	 * @param packagename
	 */
	public void transFile(final String apkName, final String version, final int brainVersion, TextView txt, final TextView robotVersion, final LinearLayout ll, final String packagename) {
		// A null apkName returns at once, with no wake lock and no dialog.
		if (apkName != null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// The dim-screen wake lock is taken before sending. The onFailure and onSuccess
			// callbacks each release it, and an exception thrown by release is caught and only
			// printed.
			final PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
			wakelock.acquire();

			reconnect = true;
			LayoutInflater inflater = LayoutInflater.from(context);
			View viewdialog = inflater.inflate(R.layout.dialog_trans, null);
			// The progress dialog cannot be cancelled by the back key or by touching outside it;
			// only the send callbacks dismiss it.
			mDownDialog = new BaseDialog(context);
			mDownDialog.setContentView(viewdialog);
			mDownDialog.show();
			mDownDialog.setCancelable(false);
			mDownDialog.setCanceledOnTouchOutside(false);
			WindowManager.LayoutParams params = mDownDialog.getWindow().getAttributes();
			params.width = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y880);
			params.height = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y280);
			mDownDialog.getWindow().setAttributes(params);
			mDownDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
			// These views are stored in fields because the send callbacks update them later.
			proTxt = (TextView) viewdialog.findViewById(R.id.progress_txt);
			mProgressBar = (ProgressBar) viewdialog.findViewById(R.id.update_progress);
			// Uses the same name rules as apkDownload: keep the last of exactly four path parts,
			// then take the last differing database file name for the package.
			String filename = apkName;
			if (apkName.length() > 0) {
				String[] apkNames = filename.split("/");
				if (apkNames.length == 4) {
					filename = apkNames[3];
				}
			}
			List<String> fileNames = DatabaseHelper.queryFileName(packagename);
			if (fileNames != null && fileNames.size() > 0) {
				for (int i = 0; i < fileNames.size(); i++) {
					String fileNameA = fileNames.get(i);
					if (!filename.equals(fileNameA)) {
						filename = fileNameA;
					}
				}
			}
			// This local path points at the file name resolved from the database and is what both
			// send commands read from.
			final String installFilePath = FILE_DOWNLOAD_PATH + "/" + filename;// 安装文件路径
			// A positive brain version uses command 8 with the full local path. Otherwise command
			// 9 is used with a target path under /Dalmelia/Debug/ on the robot.
			if (brainVersion > 0) {
				TCPAsyncTask.getAsyncTask().sendFileMessage(8, 1, installFilePath, new SendFileAsyncTask.SendFileCallBack() {

					long failTime = 0;

					@Override
					public void updateProgress(float progressValue) {
						// Each progress update shows the bar and clears refail. The title changes
						// only when the cut-down value is exactly 99: 98.6 gives 98 and no change,
						// while 99.4 gives 99 and sets the installing title.
						mProgressBar.setVisibility(View.VISIBLE);
						refail = false;
						progress = (int) (progressValue);
						proTxt.setText(progress + "%");
						if (progress == 99) {
							mDownDialog.setTitle(context.getResources().getString(R.string.trans_install_ing));
						}
						mProgressBar.setProgress(progress);
					}

					@Override
					public void onFailure(int failtype, String reason) {
						// The progress dialog is closed on every failure, whether or not a retry
						// notice follows.
						mDownDialog.dismiss();
						// Repeated failure callbacks arriving close together show only one retry
						// dialog.
						if (!refail && !CommonUtils.isFastDoubleClick()) {
							LogMgr.e("lz", "传输失败原因:" + reason);
							reconnect = true;
							LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final View viewdialog = inflater.inflate(R.layout.comment_dialog, null);
							final BaseDialog dialog = new BaseDialog(context);
							dialog.setContentView(viewdialog);
							dialog.show();
							dialog.setCanceledOnTouchOutside(false);
							WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
							params.width = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y910);
							params.height = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y480);
							dialog.getWindow().setAttributes(params);
							dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
							TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
							TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);

							tv_message.setText(context.getResources().getString(R.string.dialog_message_retrans));
							tv_submit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						}
						try {
							wakelock.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(byte[] data) {
						// Marking refail here stops any later onFailure call from showing the
						// retry dialog.
						refail = true;
						// 传输成功并安装成功
						if (data[5] == -96 && data[6] == 3) {
							// The database row is keyed by the bare file name, so ".../app.apk"
							// updates "app.apk" with the version that was sent.
							DatabaseHelper.updateApkRobotVersion(new File(installFilePath).getName(), version);
							// The version label, and its container when given, are revealed only
							// when a label view was passed in.
							if (robotVersion != null) {
								if (ll != null) {
									ll.setVisibility(View.VISIBLE);
								}
								if (robotVersion != null) {
									robotVersion.setText(version);
								}
							}
							LogMgr.e("lz", context.getResources().getString(R.string.dialog_translate_success));
							mDownDialog.dismiss();
							Toast.makeText(context, context.getResources().getString(R.string.dialog_translate_success), Toast.LENGTH_LONG).show();
						} else {
							// A mismatched reply closes the progress dialog and tells the user to
							// check, both by toast and in the log.
							mDownDialog.dismiss();
							ToastUtils.showToast(context, context.getResources().getString(R.string.dialog_failfure_check));
							LogMgr.e("lz", context.getResources().getString(R.string.dialog_failfure_check));
						}
						try {
							wakelock.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				// The remote file name comes from apkName as passed in, using the four-part rule,
				// and not from the name resolved from the database.
				String file;
				file = apkName;
				if (apkName.length() > 0) {
					String[] apkNames = file.split("/");
					if (apkNames.length == 4) {
						file = apkNames[3];
					} else {
						file = apkName;
					}
				}

				// The local file is the resolved database name, while the remote path is built from
				// the name passed in.
				TCPAsyncTask.getAsyncTask().sendFileMessage(9, 1, installFilePath, "/Dalmelia/Debug/" + file, new SendFileAsyncTask.SendFileCallBack() {
					long failTime = 0;

					@Override
					public void updateProgress(float progressValue) {
						// Same progress handling as the branch above, except the bar is updated
						// before the title check.
						mProgressBar.setVisibility(View.VISIBLE);
						refail = false;
						progress = (int) (progressValue);
						proTxt.setText(progress + "%");
						mProgressBar.setProgress(progress);
						if (progress == 99) {
							mDownDialog.setTitle(context.getResources().getString(R.string.trans_install_ing));
						}
					}

					@Override
					public void onFailure(int failtype, String reason) {
						mDownDialog.dismiss();
						// The retry notice has the same guard as the other branch: it is skipped
						// after a success or when failures come in quick succession.
						if (!refail && !CommonUtils.isFastDoubleClick()) {
							reconnect = true;
							LogMgr.e("lz", "传输失败原因:" + reason);

							LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final View viewdialog = inflater.inflate(R.layout.comment_dialog, null);
							final BaseDialog dialog = new BaseDialog(context);
							dialog.setContentView(viewdialog);
							dialog.show();
							dialog.setCanceledOnTouchOutside(false);
							WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
							params.width = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y910);
							params.height = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y480);
							dialog.getWindow().setAttributes(params);
							dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
							TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
							TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
							tv_message.setText(context.getResources().getString(R.string.dialog_message_retrans));
							tv_submit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						}
						try {
							wakelock.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(byte[] data) {
						// Unlike the command 8 branch, a success here updates no database row and
						// no view, and a mismatched reply is only logged without a toast.
						refail = true;
						// 传输成功并安装成功
						if (data[5] == -96 && data[6] == 3) {
							LogMgr.e("lz", context.getResources().getString(R.string.dialog_translate_success));
							mDownDialog.dismiss();
							ToastUtils.showToast(context, context.getResources().getString(R.string.dialog_translate_success));
						} else {
							mDownDialog.dismiss();
							LogMgr.e("lz", context.getResources().getString(R.string.dialog_failfure_check));
						}
						try {
							wakelock.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

		}
	}
}
