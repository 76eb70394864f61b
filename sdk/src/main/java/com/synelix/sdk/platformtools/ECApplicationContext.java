package com.synelix.sdk.platformtools;

import android.content.Context;

/**
 * Global holder of the application context, set by ECDeviceControl before the service is bound.
 */
public class ECApplicationContext {

	private static Context sContext;

	public static void setContext(Context context) {
		// Each call replaces the earlier context; the last one wins.
		sContext = context;
	}
}
