package com.synelix.sdk.platformtools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * State of the active network.
 */
public class NetStatusUtil {

	private static NetworkInfo getActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as no active network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** True when the active network is connected. */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getActive(context);
		return info != null && info.isConnected();
	}

	/** True when the active network is a mobile one of 3G class or better (not GPRS/EDGE/CDMA 1x). */
	public static boolean is3G(Context context) {
		NetworkInfo info = getActive(context);
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		// UNKNOWN counts as slow; any subtype not listed, including ones added later, counts as 3G
		// class.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		default:
			return true;
		}
	}
}
