package com.synelix.sdk.exception;

/**
 * A failed server request: transport, HTTP status or reply parsing.
 */
public class CCPException extends Exception {

	/**
	 * Reaches listeners through onECRequestException; cause keeps the underlying failure.
	 */
	private static final long serialVersionUID = -4626540478532846785L;

	public CCPException(String message) {
		super(message);
	}

	public CCPException(String message, Throwable cause) {
		super(message, cause);
	}
}
