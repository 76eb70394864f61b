package com.synelix.sdk.core.voip.listener;

import com.synelix.sdk.ECError;

/**
 * Result of a call-back request, on the UI thread.
 */
public interface OnVoipMakeCallBackListener {

	/**
	 * @param error "000000" on success, else the server's code, the HTTP status or 170000, 170009, 170016
	 * @param src   the calling number
	 * @param dest  the called number
	 */
	void onMakeCallback(ECError error, String src, String dest);
}
