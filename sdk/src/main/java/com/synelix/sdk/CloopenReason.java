package com.synelix.sdk;

import com.synelix.sdk.core.Response;

/**
 * A result code with its text, handed to the app in a Bundle; the code is kept as text in
 * statusCode, so 0 (success) reads "0".
 */
public class CloopenReason extends Response {

	/**
	 * The code is stored as decimal text, so 170001 reads "170001" and -1 reads "-1".
	 */
	private static final long serialVersionUID = -2585463581287620413L;

	/**
	 * Any int is accepted; nothing checks it against the known result codes.
	 */
	public CloopenReason(int code, String text) {
		this.statusCode = String.valueOf(code);
		this.statusMsg = text;
	}
}
