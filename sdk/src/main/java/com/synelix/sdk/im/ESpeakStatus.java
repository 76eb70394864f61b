package com.synelix.sdk.im;

/**
 * Speak permission of a group member; sent as its operation value (ALLOW 0, FORBID 1).
 */
public enum ESpeakStatus {
	/**
	 * The operation values go on the wire. Constants may be reordered, but not renumbered.
	 */
	ALLOW(0), FORBID(1);

	private int operation;

	private ESpeakStatus(int operation) {
		this.operation = operation;
	}

	public int getOperation() {
		return operation;
	}
}
