/*
 * Handles screen on, screen off and unlock broadcasts only while the app is in the foreground.
 * Screen off clears both GlobalConfig flags, broadcasts the kill-dialog event and stops the scan.
 * Screen on and unlock set IS_SCREEN_OFF to true and call reconnect, which starts an offline
 * connection unless IS_CARRY_OUT_OFF is set.
 */
package com.dalmelia.apdemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.util.ActivityUtils;
import com.dalmelia.apdemo.util.DialogActivityConfig;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

/**
 * 监听手机开屏锁屏的状态
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts that arrive while the app is in the background are ignored, so no flag
		// changes then.
		if (Utils.isAppOnForeground(context)) {
			
			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
				LogMgr.d("开屏");
				GlobalConfig.IS_SCREEN_OFF = true;
				reconnect(context);
				
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏 ... 发送广播关闭界面   
				LogMgr.d("锁屏");
				GlobalConfig.IS_SCREEN_OFF = false;
				// Clearing this flag lets the next screen on or unlock go through to
				// offLineConnect.
				GlobalConfig.IS_CARRY_OUT_OFF = false; 
				ActivityUtils.sendBroadCast(context, DialogActivityConfig.BROADCAST_EVENT_KILL_DIALOGACTIVITY);
									 
				ScanQRAsyncTask.getAsyncTask().closeScan();
											
				LogMgr.d("GlobalConfig.IS_SCREEN_OFF:"+GlobalConfig.IS_SCREEN_OFF);
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解屏幕
				LogMgr.d("解锁");
				GlobalConfig.IS_SCREEN_OFF = true;
				
				reconnect(context);
				
			}
		}
	}
	
	private void reconnect(Context mContext){
		// While this flag is set, reconnect only logs and leaves the connection alone.
		if(GlobalConfig.IS_CARRY_OUT_OFF){
			LogMgr.d("GlobalConfig.IS_CARRY_OUT_OFF:"+GlobalConfig.IS_CARRY_OUT_OFF);
		}else{
			GlobalConfig.IS_SCREEN_OFF = true;
			ScanQRAsyncTask.getAsyncTask().offLineConnect(mContext);
		}
		
	}
}
