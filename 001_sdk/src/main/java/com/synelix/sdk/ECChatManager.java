package com.synelix.sdk;

import com.synelix.sdk.exception.ECRecordException;
import com.synelix.sdk.im.ECMediaMessage;
import com.synelix.sdk.im.ECMessage;

/**
 * Instant messaging: sending text and file messages, voice recording, and media downloads.
 * Results are delivered on the UI thread.
 */
public interface ECChatManager {

	/**
	 * Records a voice message into the body's local file and sends it while recording.
	 * @param message message with an ECVoiceMessageBody, receiver and user data set
	 * @throws ECRecordException no storage space, or the body is not a voice body
	 */
	void sendRealTimeMessage(ECMessage message, OnRealTimeMessageListener l) throws ECRecordException;

	/** Stops the real-time recording and finishes the send; the listener may be null. */
	void stopRealTimeMessage(OnRealTimeMessageListener l);

	/** Cancels the real-time recording; nothing recorded is kept. */
	void cancelRealTimeMessage();

	/**
	 * Sends a message. A local refusal reports 170001 (text or user data too long) or 170003
	 * (not online); the send report of a text message always has code "000000", so read the
	 * message status for the outcome.
	 */
	void sendMessage(ECMessage message, OnSendMessageListener l);

	/** Plays a voice message. */
	void playVoiceMessage(ECMediaMessage msg, OnPlayCompletionListener l);

	/**
	 * Records a voice message into the body's local file without sending it.
	 * @throws ECRecordException no storage space, or the body is not a voice body
	 */
	void startVoiceRecording(ECMessage msg, OnRecordTimeoutListener l) throws ECRecordException;

	/** Stops the voice recording. */
	void stopVoiceRecording();

	/** Cancels the voice recording. */
	void cancelVoiceRecording();

	/** Stops playing a voice message. */
	void stopPlayVoiceMessage();

	/** Downloads the file of a file message into its body's local URL (170011: no remote URL). */
	void downloadMediaMessage(ECMessage message, OnDownloadMessageListener listener);

	/** Downloads the thumbnail of a file message into its body's local URL. */
	void downloadThumbnailMessage(ECMessage message, OnDownloadMessageListener listener);

	/**
	 * Result of sendMessage.
	 */
	public interface OnSendMessageListener {
		void onSendMessageComplete(ECError error, ECMessage message);
	}

	/**
	 * Result of a media or thumbnail download.
	 */
	public interface OnDownloadMessageListener {
		void onDownloadMessageComplete(ECError error, ECMessage message);
	}

	/**
	 * Listener of a real-time voice message.
	 */
	public interface OnRealTimeMessageListener {
	}

	/**
	 * Listener of a voice recording.
	 */
	public interface OnRecordTimeoutListener {
	}

	/**
	 * Listener of voice message playback.
	 */
	public interface OnPlayCompletionListener {
	}
}
