package com.synelix.sdk.platformtools;

import android.content.Context;
import android.os.Build;

/**
 * The user agent sent with the soft-switch query.
 */
public class UserAgentUtils {

	/** "<manufacturer> <model>;Android <release>;API <sdk>;SDK synelix-android", never null. */
	public static String getUserAgent(Context context) {
		// context is not used; the text depends only on Build values and is separated by ';'.
		return Build.MANUFACTURER + " " + Build.MODEL + ";Android " + Build.VERSION.RELEASE
				+ ";API " + Build.VERSION.SDK_INT + ";SDK synelix-android";
	}
}
