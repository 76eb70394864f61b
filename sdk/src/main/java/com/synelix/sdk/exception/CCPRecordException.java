package com.synelix.sdk.exception;

/**
 * A call recording that could not be started or stopped.
 */
public class CCPRecordException extends Exception {

	/**
	 * Carries only a message; no cause or code is kept.
	 */
	private static final long serialVersionUID = 7512905063470893521L;

	public CCPRecordException(String message) {
		super(message);
	}
}
