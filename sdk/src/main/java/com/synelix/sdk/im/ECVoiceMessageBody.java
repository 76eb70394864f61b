package com.synelix.sdk.im;

/**
 * Content of a VOICE message: a recorded AMR file.
 */
public class ECVoiceMessageBody extends ECFileMessageBody {

	private static final long serialVersionUID = 1L;

	public ECVoiceMessageBody() {
	}

	/**
	 * @param localUrl path the recording is written to or read from
	 */
	public ECVoiceMessageBody(String localUrl) {
		// Name and length stay unset here, as for any file body.
		super(localUrl);
	}
}
