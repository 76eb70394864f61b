package com.synelix.sdk.exception;

/**
 * A server request answered with an HTTP status other than 200; carries that status.
 */
public class CCPHttpException extends CCPException {

	private static final long serialVersionUID = 3410938542637437153L;

	/**
	 * Any status other than 200 as AsyncECRequestRunner received it, e.g. 404 or 500.
	 */
	private final int statusCode;

	public CCPHttpException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
