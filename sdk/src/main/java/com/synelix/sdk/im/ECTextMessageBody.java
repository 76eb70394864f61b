/*
 * Holds the text of a TXT message; only the constructor sets message, so the no-argument form
 * leaves it null.
 */
package com.synelix.sdk.im;

/**
 * Text content of a TXT message.
 */
public class ECTextMessageBody extends ECMessageBody {

	private static final long serialVersionUID = 1L;

	private String message;

	public ECTextMessageBody() {
	}

	public ECTextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
