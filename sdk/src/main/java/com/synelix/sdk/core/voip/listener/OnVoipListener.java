package com.synelix.sdk.core.voip.listener;

import com.synelix.sdk.ECDevice;
import com.synelix.sdk.VoipCall;

/**
 * Call events of VoIP calls, set with ECInitialize.setOnECVoipListener.
 */
public interface OnVoipListener {

	/**
	 * A call changed state (proceeding, alerting, answered, failed, released).
	 * @param call the call and its new state
	 */
	void onCallEvents(VoipCall call);

	/** The far end asks to switch the call to the given media type. */
	void onSwitchCallMediaTypeRequest(String callid, ECDevice.CallType type);

	/** The far end answered a media type switch; type is the resulting type. */
	void onSwitchCallMediaTypeResponse(String callid, ECDevice.CallType type);

	/** The resolution of the far end's video changed. */
	void onCallVideoRatioChanged(String callid, int width, int height);

	/** A DTMF key arrived from the far end. */
	void onDtmfReceived(String callid, char dtmf);

	/** The audio or video device could not be initialised; reason is the engine's code. */
	void onCallMediaInitFailed(String callid, int reason);

	/** Audio or video data could not be sent, e.g. blocked by a firewall. */
	void onFirewallPolicyEnabled();

	/**
	 * Result of call recording, set with ECInitialize.setOnCallRecordListener.
	 */
	public interface OnCallRecordListener {

		/** The recording is finished and stored at filePath. */
		void onCallRecordDone(String filePath);

		/** The recording failed with the engine's error code. */
		void onCallRecordError(int error);
	}

	/**
	 * Processes the outgoing call data before it is sent.
	 */
	public interface OnCallProcessDataListener {

		/**
		 * @param data the buffer, of which length bytes are valid
		 * @return the data to send; null sends the original buffer
		 */
		byte[] onCallProcessData(byte[] data, int length);
	}
}
