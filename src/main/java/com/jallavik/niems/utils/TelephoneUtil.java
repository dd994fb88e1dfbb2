/*
 * Returns the device's SIM state as one of the TelephonyManager SIM_STATE constants.
 */
package com.jallavik.niems.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephoneUtil {

	public static int checkSim(Context ctx) {
		TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return telMgr.getSimState();
	}

}
