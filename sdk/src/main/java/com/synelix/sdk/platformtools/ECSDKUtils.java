package com.synelix.sdk.platformtools;

/**
 * Small text helpers of the SDK.
 */
public class ECSDKUtils {

	/** The int value of the text, or def when it is null or not a number. */
	public static int getInt(String value, int def) {
		if (value == null) {
			return def;
		}
		try {
			// Surrounding spaces are trimmed, so " 42 " gives 42; a value outside the int range
			// also returns def.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The phone number without spaces, dashes and brackets (a leading + stays); null stays null. */
	public static String getStandardMDN(String number) {
		if (number == null) {
			return null;
		}
		// Example: "+1 (234) 567-89" becomes "+123456789".
		return number.replaceAll("[\\s\\-()]", "");
	}

	public static boolean isNullOrNil(String value) {
		return value == null || value.length() == 0;
	}

	public static String nullAsNil(String value) {
		return value == null ? "" : value;
	}
}
