package com.synelix.sdk.im;

/**
 * Answer to a join request or an invitation; sent as its confirm value (REJECT 0, AGREE 1).
 */
public enum ECAckType {
	/**
	 * The numbers are what goes on the wire. Keep them if the constants are reordered.
	 */
	REJECT(0), AGREE(1);

	private int confirm;

	private ECAckType(int confirm) {
		this.confirm = confirm;
	}

	public int getConfirm() {
		return confirm;
	}
}
