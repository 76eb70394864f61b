package com.synelix.sdk.im;

/**
 * A message whose body is a media file, as handed to voice playback.
 */
public class ECMediaMessage extends ECMessage {

	/**
	 * Adds no fields; only its class marks the message as media.
	 */
	private static final long serialVersionUID = 1L;
}
