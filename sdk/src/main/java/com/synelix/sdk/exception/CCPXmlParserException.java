package com.synelix.sdk.exception;

/**
 * A server reply or push whose XML could not be parsed.
 */
public class CCPXmlParserException extends CCPException {

	private static final long serialVersionUID = -1851203786744862870L;

	public CCPXmlParserException(String message) {
		super(message);
	}

	/**
	 * BaseParser wraps any other parse failure here and keeps it as the cause.
	 */
	public CCPXmlParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
