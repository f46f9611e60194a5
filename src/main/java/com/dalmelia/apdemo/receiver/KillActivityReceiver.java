/*
 * Logs the action of each broadcast it receives, together with the class of the receiving context,
 * and compares that action with the kill-dialog constant from DialogActivityConfig.
 */
package com.dalmelia.apdemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalmelia.apdemo.util.DialogActivityConfig;
import com.dalmelia.apdemo.util.LogMgr;

public class KillActivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogMgr.d(">>>> KillActivityReceiver action = " + action+"  context = "+context.getClass());
		if (DialogActivityConfig.BROADCAST_EVENT_KILL_DIALOGACTIVITY.equals(action)) {
			
		}
	}

}
