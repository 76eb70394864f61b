package com.synelix.sdk.exception;

/**
 * A failure while setting up the SDK client.
 */
public class ECClientException extends Exception {

	/**
	 * Has only the default constructor, so it carries no message.
	 */
	private static final long serialVersionUID = -6243518004876911246L;
}
