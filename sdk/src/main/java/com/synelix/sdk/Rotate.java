package com.synelix.sdk;

/**
 * Rotation of the camera image; the value is the angle in degrees handed to the engine.
 */
public enum Rotate {
	/**
	 * Declaration order follows the angle, so ordinal() times 90 equals getValue().
	 */
	ROTATE_0(0), ROTATE_90(90), ROTATE_180(180), ROTATE_270(270);

	private int mValue;

	private Rotate(int value) {
		mValue = value;
	}

	/**
	 * @return the rotation angle in degrees
	 */
	public int getValue() {
		return mValue;
	}
}
