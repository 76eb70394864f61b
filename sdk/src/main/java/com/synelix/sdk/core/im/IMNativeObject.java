package com.synelix.sdk.core.im;

import java.util.UUID;

/**
 * Set-up of the instant messaging side and the ids of the messages made on this device.
 */
public class IMNativeObject {

	/**
	 * Called once the engine is initialised; the ids are made in Java, so there is nothing to set
	 * up.
	 */
	public static void initIMNative() {
	}

	/**
	 * @return a new message id, unique on every device (32 hex digits)
	 */
	public static String getUniqueID() {
		// Removing the four hyphens turns the 36-character UUID text into 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
