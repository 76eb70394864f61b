package com.synelix.sdk.platformtools;

/**
 * Base64 text of bytes, standard alphabet without line breaks (used in headers and URL queries).
 */
public class Base64 {

	public static String encode(byte[] data) {
		// NO_WRAP keeps the text on one line, so it fits a header or query as is.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
