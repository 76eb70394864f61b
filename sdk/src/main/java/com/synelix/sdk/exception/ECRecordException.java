package com.synelix.sdk.exception;

/**
 * A voice message recording that cannot start (no storage, wrong message body).
 */
public class ECRecordException extends Exception {

	/**
	 * Checked, so callers that start a recording must handle it.
	 */
	private static final long serialVersionUID = 2950317416236807152L;

	public ECRecordException(String message) {
		super(message);
	}
}
