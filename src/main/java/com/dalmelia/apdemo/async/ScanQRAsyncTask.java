/*
 * Acts as the app-wide entry point for finding and connecting to a robot, through one eagerly
 * created instance. init must run first: it stores the context nearly every method uses, and it
 * binds the background service. Each time that service connects, offLineConnect sends a delayed
 * local reconnect broadcast. startScan chooses between a reconnect dialog, the BrainD scan screen
 * and the generic scan screen, and stores the caller's callback in the static back. Scan results,
 * failures, disconnects and keep-alives are relayed to that callback. Settings are written into
 * GlobalConfig statics and often also into SharedPreferences.
 */
package com.dalmelia.apdemo.async;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.activity.DialogActivity;
import com.dalmelia.apdemo.activity.ScanActivity;
import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.braind.EspWifiAdminSimple;
import com.dalmelia.apdemo.control.SendBroadcastThread;
import com.dalmelia.apdemo.dialog.SetingWifiDialog;
import com.dalmelia.apdemo.interfaced.ConnectStateChangeCallback;
import com.dalmelia.apdemo.interfaced.DialogEventCallback;
import com.dalmelia.apdemo.qt.QTJni;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.ActivityUtils;
import com.dalmelia.apdemo.util.DialogActivityConfig;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.SharedPreferencesUtils;
import com.dalmelia.apdemo.util.Utils;

public class ScanQRAsyncTask {
	/**
	 * Static and shared by every caller. setScanQRCallBack only ever replaces it with a non-null
	 * value, so once set it is never cleared.
	 */
	public static ConnectStateChangeCallback back;
	public Context mContext;
	private DialogEventCallback mDialogEventCallback;
	private static ScanQRAsyncTask asyncTask = new ScanQRAsyncTask();

	private EspWifiAdminSimple esp;
	private VersionUpdator versionUpdator;
	/**
	 * Starts true so the first keep-alive after a successful scan runs one update check.
	 */
	private boolean isCheckBrainDUpdate = true;

	/**
	 * onServiceConnected uses the mContext stored by init, so init sets mContext before it binds.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogMgr.d("onServiceConnected");
			// 前台重连服务以后开启重连
			offLineConnect(mContext);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogMgr.d("onServiceDisconnected");
		}
	};

	private ScanQRAsyncTask() {

	};

	public static ScanQRAsyncTask getAsyncTask() {
		return asyncTask;
	}

	/**
	 * SDK初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		mContext = context;
		versionUpdator = VersionUpdator.getInstance(context);
		GlobalConfig.APP_PACKAGE_NAME = mContext.getPackageName();
		// 启动时重连服务
		Intent intent = new Intent(mContext, DalmeliaService.class);
		mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);

		// The BrainD branch of startScan reads esp, so startScan must not run before init.
		esp = new EspWifiAdminSimple(context);
	}

	/* 扫描ＵＤＰ结果回调 */
	public void onSuccess(int type, String message) {
		if (back != null) {
			back.onSuccess(type, message);
		}
		///扫描到机器时重置检测ｓｔｍ升级标识
		setCheckBrainDUpdate(true);
	}

	public void onFailure(int type, String message) {
		if (back != null) {
			back.onFailure(type, message);
		}
	}

	public void onDiscontinue(int type) {
		if (back != null) {
			back.onDiscontinue(type);
		}
	}

	/**
	 * 收到保活数据
	 * 
	 * @param data
	 */
	public void onKeepLive(byte[] data) {
		if (back != null) {
			back.onKeepLive(data);
		}

		LogMgr.d(">>>> isCheckBrainDUpdate = " + isCheckBrainDUpdate
				+ " isBrainDRobot = " + RobotClass.isBranDRobot(getConnectedRobotType()));

		// 静默升级部分，进入到ap之后，扫描到机器就去检测stm32是否更新
		if (isCheckBrainDUpdate
				&& RobotClass.isBranDRobot(getConnectedRobotType())) {
			// 检测更新
			versionUpdator.checkBrianDUpdate(getConnectedRobotType(),
					GlobalConfig.STM32_VERSION);
			setCheckBrainDUpdate(false);
		}

	}

	/**
	 * 设置机器人类型
	 * 
	 * @param type
	 */
	public void setType(int type) {
		GlobalConfig.BRAIN_TYPE = type;
		// Type 0 means "unset". The preference is not written in that case, so the stored "type"
		// keeps its previous value.
		if (type != 0) {
			GlobalConfig.IS_SET_ROBOT_TYPE = true;
			SharedPreferencesUtils.putInt(mContext, "type",
					GlobalConfig.BRAIN_TYPE);
		} else {
			GlobalConfig.IS_SET_ROBOT_TYPE = false;
		}
		LogMgr.d(">>>> setType type = " + type
				+ " GlobalConfig.IS_SET_ROBOT_TYPE = "
				+ GlobalConfig.IS_SET_ROBOT_TYPE);
	}

	/**
	 * 设置ＡＰＰ类型
	 * 
	 * @param type
	 */
	public void setAppType(int type) {
		GlobalConfig.APP_TYPE = type;
		SharedPreferencesUtils.putInt(mContext, "app_type",
				GlobalConfig.APP_TYPE);
	}

	/**
	 * 设置ＡＰＰ是否在操作机器人标识符
	 * 
	 * @param type
	 */
	public void setOpsFlag(int type) {
		GlobalConfig.APP_OPS_STATE = type;
	}

	/**
	 * 设置ＡＰＰ当前版本
	 * 
	 * @param version
	 */
	public void setAppVersion(String version) {
		GlobalConfig.APP_VERSION = version;
		SharedPreferencesUtils.putString(mContext, "app_version",
				GlobalConfig.APP_VERSION);
	}
	
	/**
	 * 设置当前连接的机器类型
	 */
	public void setConnectedRobotType(int type) {
		LogMgr.d("#### setConnectedRobotType type = " + type);
		SharedPreferencesUtils.putInt(mContext, "key_current_robot_type", type);
		// Also signals the QT side with a "currentRobotType:" prefix, for example
		// "currentRobotType:3" for type 3.
		QTJni.SendSignal("result", "currentRobotType" + ":" + type);
	}
	
	/**
	 * 获取当前连接的机器类型
	 */
	public int getConnectedRobotType(){
		return SharedPreferencesUtils.getInt(mContext, "key_current_robot_type", -1);
	}
	
	/**
	 * 设置当前连接BrianD机器的版本号
	 */
	public void setConnectedBrainDVersion(String version){
		LogMgr.d("#### setConnectedBrainDVersion tyversionpe = " + version);
		SharedPreferencesUtils.putString(mContext, "key_conn_bain_d_version", version);
	}
	
	/**
	 * 获取连接BrianD机器的版本号
	 */
	public String getConnectedBrainDVersion(){
		return SharedPreferencesUtils.getString(mContext, "key_conn_bain_d_version", "");
	}

	/**
	 * 是否自动重连
	 * 
	 * @param reconnect
	 */
	public void setAutoReconnect(boolean reconnect) {
		SharedPreferencesUtils.putBoolean(mContext, "key_is_auto_reconnect",
				reconnect);
	}

	public boolean isAutoReconnect() {
		return SharedPreferencesUtils.getBoolean(mContext,
				"key_is_auto_reconnect", false);
	}

	public int getType() {
		return GlobalConfig.BRAIN_TYPE;
	}

	/**
	 * 开始Ａｐ操作机器
	 * 
	 * @param appType
	 * @param appVersion
	 */
	public void startScan(int appType, String appVersion,
			ConnectStateChangeCallback callBack) {
		// While the keep-alive TCP connection is up, no scan starts and a reconnect dialog is
		// shown instead. The callback is stored first, so whatever follows from the dialog reaches
		// it.
		if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
			setScanQRCallBack(callBack);
			showReconnectDialog(mContext, "R.string.is_break_connect", appType,
					appVersion);
			return;
		}

		// Broadcast sockets are closed before any new scan screen opens.
		SendBroadcastThread.getBroadcastThread().closeAllSocket();
		LogMgr.d(">>>> getType() = " + getType() + "  isBranDRobot = "
				+ RobotClass.isBranDRobot(getType()));
		// The branch uses the configured BRAIN_TYPE, not the stored connected type. A BrainD scan
		// also requires the phone to be on Wi-Fi; otherwise the Wi-Fi settings dialog is shown.
		if (RobotClass.isBranDRobot(getType())) { // 是BrainD机器
			if (esp.isConnectWifi()) { // 手机连接着Wifi
				startScanBrainD(appType, appVersion, callBack);
			} else { // 没有连接Wifi,显示跳转界面
				showConnectWifiToast();
			}

		} else {// 不是brainD机器
			startScanActivity(appType, appVersion, callBack);
		}
	}

	private void showConnectWifiToast() {
		SetingWifiDialog dialog = new SetingWifiDialog(mContext);
		dialog.showDialog();
	}

	private void startScanActivity(int appType, String appVersion,
			ConnectStateChangeCallback callBack) {

		GlobalConfig.APP_TYPE = appType;
		GlobalConfig.APP_VERSION = appVersion;
		GlobalConfig.IS_CARRY_OUT_OFF = false;
		SharedPreferencesUtils.putString(mContext, "app_version",
				GlobalConfig.APP_VERSION);

		Intent intent = new Intent();
		intent.setClass(mContext, ScanActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
		// context.
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
		// A null callback leaves the earlier one in place.
		setScanQRCallBack(callBack);
	}
	
	private void startScanBrainD(int appType, String appVersion,
			ConnectStateChangeCallback callBack) {

		GlobalConfig.APP_TYPE = appType;
		GlobalConfig.APP_VERSION = appVersion;
		GlobalConfig.IS_CARRY_OUT_OFF = false;
		SharedPreferencesUtils.putString(mContext, "app_version",
				GlobalConfig.APP_VERSION);

		Intent intent = new Intent(mContext, ScanC0Activity.class);
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		Bundle bundle = new Bundle();
		bundle.putInt(C0Constants.ACTIVITY_ACTION, C0Constants.FRAGMENT_ACTION_SCAN_RESOULT);
		intent.putExtras(bundle);
		setScanQRCallBack(callBack);
		mContext.startActivity(intent);
	}

	private void showReconnectDialog(Context context, String msg,
			int appType, String appVersoin) {
		// Any existing dialog activity is closed first, so only one dialog shows at a time. The
		// new one is opened with dialog type 4.
		ActivityUtils.sendBroadCast(mContext,
				DialogActivityConfig.BROADCAST_EVENT_KILL_DIALOGACTIVITY);
		DialogActivityConfig.isCancel = false;
		Intent intent = new Intent();
		intent.setClass(context, DialogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(DialogActivityConfig.TYPE, 4);
		bundle.putString(DialogActivityConfig.BUNDLE_KEY_MESSAGE, msg);
		bundle.putString(DialogActivityConfig.BUNDLE_KEY_APP_VERSION, appVersoin);
		bundle.putInt(DialogActivityConfig.BUNDLE_KEY_APP_TYPE, appType);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 开始操作机器,使用当前已设置的回调
	 * 
	 * @param appType
	 * @param appVersion
	 */
	public void startScan(int appType, String appVersion) {
		// Passes the current static callback. Because null is ignored when storing, this reuses
		// whatever was set before.
		startScan(appType, appVersion, back);
	}

	/**
	 * 离线重连
	 * 
	 */
	public void offLineConnect(Context mContext) {
		// Replaces the stored context with the one passed in. The one-second wait runs on a new
		// thread so the caller is not blocked before the local broadcast goes out.
		this.mContext = mContext;
		Utils.reScanFile(mContext, "dalmelia/scratch/");
		LogMgr.d("进入前台重连");
		GlobalConfig.IS_CARRY_OUT_OFF = false;
		final Intent intent = new Intent();
		intent.setAction("send_offline_connect_message");
		final LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(mContext);
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				broadcastManager.sendBroadcast(intent);
			}
		}.start();
	}

	public String getRobotIP() {
		return GlobalConfig.ROBOT_IP;
	}

	public int getProgrammeRun() {
		return GlobalConfig.PROGRAMME_RUN;
	}

	/**
	 * 是否在运行程序
	 * 
	 * @param state
	 */
	public void setProgrammeRun(int state) {
		GlobalConfig.PROGRAMME_RUN = state;
	}

	/**
	 * 获取热点ＳＳＩＤ
	 * 
	 * @return
	 */
	public String getHotSpotSSID() {
		String ssid = SharedPreferencesUtils.getString(mContext,
				"hot_spot_ssid", "");
		return ssid;
	}

	public void closeScan() {
		GlobalConfig.IS_CARRY_OUT_OFF = false;
		// brainD机器需要发送关闭AP指令
		sendCloseMsg();
		TCPAsyncTask.getAsyncTask().close();
		UDPAsyncTask.getAsyncTask().closeAllSocket();
		DalmeliaService.service.inOffLine();
	}

	/**
	 * brainD机器关闭AP操作
	 */
	private void sendCloseMsg() {
		// Does nothing unless the connected robot is BrainD and a robot IP is known. The message
		// is otherwise sent three times, 100 ms apart, which blocks the calling thread for about
		// 300 ms.
		if (!RobotClass.isBranDRobot(getConnectedRobotType()) || GlobalConfig.ROBOT_IP == null
				|| "".equals(GlobalConfig.ROBOT_IP)) {
			return;
		}
		// 发送三次
		for (int count = 0; count < 3; count++) {
			LogMgr.d(">>>> sendCloseMsg time = " + count);
			UDPAsyncTask.getAsyncTask().sendOnceBroadcast(
					GlobalConfig.ROBOT_IP,
					GlobalConfig.UDP_BROADCAST_PORT,
					GlobalConfig.UDP_CONTROL_PORT, new byte[] {
							0x00, 0x00, 0x00, 0x00 }, GlobalConfig.BRAIN_TYPE,
					(byte) 0x00, (byte) 0x40);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭服务
	 */
	public void closeService() {
		if (mContext != null && conn != null) {
			mContext.unbindService(conn);
		}

	}

	/**
	 * A null argument is ignored, so the previous callback stays active.
	 */
	public static void setScanQRCallBack(ConnectStateChangeCallback callBack) {
		if (callBack != null) {
			back = callBack;
		}
	}

	/**
	 * 将APP主动对话框回调通知到SDK
	 * 
	 * @param dialogEventCallback
	 */
	public void setDialogEventCallback(DialogEventCallback dialogEventCallback) {
		getAsyncTask().mDialogEventCallback = dialogEventCallback;
	}

	/**
	 * 获取Dialog回调监听器
	 * 
	 * @return
	 */
	public DialogEventCallback getDialogEventCallback() {
		return getAsyncTask().mDialogEventCallback;
	}
	/**
	 * 是否保存过连接记录
	 */
	public boolean hasConnectRecord(){
		// Falls back to the current ROBOT_IP when no "ipName" was saved. The result is true
		// whenever either value is non-empty.
		String ip = SharedPreferencesUtils.getString(mContext, "ipName",
				GlobalConfig.ROBOT_IP);
		return ip != null && !"".equals(ip);
	}
	
	
	/**
	 * stm32升级的时候，文件不存在或者损坏的情况弹出确认取消的时候使用
	 * 
	 * @param action
	 */
	public void closeUpgradeDialog(String action) {
		ActivityUtils.sendBroadCast(mContext,action );
	}

	/**
	 * 主动弹出stm32升级提示框
	 */
	public void showUpgradeDialog(){
		// Opens the same activity as the BrainD scan, but with the updating action instead of the
		// scan-result action.
		Intent intent = new Intent(mContext, ScanC0Activity.class); // 分开可以在c0界面弹出提示框
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		Bundle bundle = new Bundle();
		bundle.putInt(C0Constants.ACTIVITY_ACTION, C0Constants.FRAGMENT_ACTION_UPDATING);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
	
	/**
	 * 设置当前ＡＰＰ是否检查过ＳＴＭ３２升级，防止重复升级
	 * @param isUpdate
	 */
	public void setCheckBrainDUpdate(boolean isUpdate){
			isCheckBrainDUpdate = isUpdate;
	}
}
