/*
 * Native extension function that starts a scan on the shared connector and returns "OK". With no
 * host activity it returns "Activity null" without scanning, and any caught exception leaves a
 * null result.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.util.LogMgr;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class StartScanFunc implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject response = null;
		try {
			Activity flashAct = context.getActivity();
			if (flashAct == null) {
				response = FREObject.newObject("Activity null");
			} else {
				LogMgr.d("#### FREFunction:StartScanFunc ");
				DalmeliaConnector.getConnector().startScan();
				response = FREObject.newObject("OK");
			}

		} catch (FREWrongThreadException e) {
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
