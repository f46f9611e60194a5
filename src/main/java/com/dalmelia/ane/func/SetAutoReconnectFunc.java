/*
 * Native extension function that reads a Boolean from the first argument, initializes the
 * connector with the host activity and then sets the connector's auto-reconnect flag. It returns
 * "OK", or "Activity null" when there is no activity, or null when an exception is caught and
 * logged.
 */
package com.dalmelia.ane.func;

import android.app.Activity;

import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.util.LogMgr;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class SetAutoReconnectFunc implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject response = null;
		try {
			Activity flashAct = context.getActivity();
			if (flashAct == null) {
				response = FREObject.newObject("Activity null");
			} else {
				LogMgr.d("#### FREFunction:SetAutoReconnectFunc ");
				boolean isAutoReconnect = args[0].getAsBool();
				DalmeliaConnector.getConnector();
				// initialize is given the activity before the flag is set, so the setter runs
				// after that setup.
				DalmeliaConnector.initialize(flashAct);
				DalmeliaConnector.getConnector().setAutoReconnect(isAutoReconnect);   //connctor在开始的地方已经初始化；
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
