/*
 * Callback that hands over a call's original audio bytes with its call ID and a length.
 */
package com.synelix.sdk.core.voip.listener;

public interface OnProcessOriginalAudioDataListener {

	public abstract void onProcessOriginalAudioData(String callId,
			byte[] data, int length);

}
