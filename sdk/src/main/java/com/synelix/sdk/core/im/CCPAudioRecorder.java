package com.synelix.sdk.core.im;

/**
 * The format of a voice message uploaded while it is being recorded.
 */
public class CCPAudioRecorder {

	/**
	 * The end mark (11 ASCII bytes) that follows the last recorded byte of a chunked AMR upload; a
	 * download without it at its end is incomplete.
	 */
	public static final byte[] AMR_STOP = { '#', '!', 'A', 'M', 'R', '_', 'S', 'T', 'O', 'P', '\n' };
}
