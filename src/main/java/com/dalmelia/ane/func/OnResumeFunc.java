/*
 * Native extension function called from the AIR runtime when the app resumes. It checks for a host
 * activity and exactly three arguments, then reports the resume to Umeng analytics. It asks the
 * shared connector to reconnect, refreshes the current language and returns a status string naming
 * the version. Errors while reading arguments are caught and logged, which leaves a null result.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.umeng.analytics.MobclickAgent;

public class OnResumeFunc implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject response = null;
		Activity flashAct = context.getActivity();
		// Without an activity nothing else runs. The caller gets "Activity null", or null if that
		// string object cannot be created.
		if (flashAct == null) {
			try {
				response = FREObject.newObject("Activity null");
			} catch (FREWrongThreadException e) {
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			
			return response;
		}
		try {
			// Any other count skips all resume work, e.g. two arguments return "arg length:2".
			if (args.length != 3) {
				String msg = "arg length:" + args.length;
				response = FREObject.newObject(msg);
			} else {
				LogMgr.d("#### FREFunction:OnResumeFunc");
				
				/**
				 * Umeng source related settings
				 * 
				 * **/
				MobclickAgent.onResume(flashAct);
				
				LogMgr.d(">>>> OnResumeFunc-1 ：");
				// Only the first argument reaches the result, e.g. 3 gives "onResume-ok,version:
				// 3". The third argument is read only as an int, so a type mismatch there still
				// aborts before the reconnect.
				int version = args[0].getAsInt();
				
				if (args[1].getAsString() == "null") {
					
				}
				args[2].getAsInt();
				LogMgr.d(">>>> OnResumeFunc -2 ：");
				DalmeliaConnector.getConnector().reconnect();
				String msg = "onResume-ok,version: " + version;
				Utils.SetCurrLang(flashAct);
				response = FREObject.newObject(msg);
			}
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return response;
	}
}
