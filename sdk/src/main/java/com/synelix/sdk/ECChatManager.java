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

	/**
	 * Plays the local file of a voice message; a new play ends the one before. The listener may
	 * be null.
	 */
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

	/** Stops playing a voice message; the listener of its play is not called. */
	void stopPlayVoiceMessage();

	/** Downloads the file of a file message into its body's local URL (170011: no remote URL). */
	void downloadMediaMessage(ECMessage message, OnDownloadMessageListener listener);

	/** Downloads the thumbnail of a file message into its body's local URL. */
	void downloadThumbnailMessage(ECMessage message, OnDownloadMessageListener listener);

	/**
	 * Result of sendMessage.
	 */
	public interface OnSendMessageListener {
		/**
		 * Text messages always report "000000" here, so the message's own status is the result to
		 * read.
		 */
		void onSendMessageComplete(ECError error, ECMessage message);
	}

	/**
	 * Result of a media or thumbnail download.
	 */
	public interface OnDownloadMessageListener {
		/**
		 * On success the file sits at the body's local URL; for a thumbnail download that is the
		 * same field as for the full file.
		 */
		void onDownloadMessageComplete(ECError error, ECMessage message);
	}

	/**
	 * Result of sendRealTimeMessage, once its send has ended; a cancelled message is not reported.
	 * The code is "000000" when the server took the upload, otherwise the server's code, or
	 * 170016 when the server could not be reached.
	 */
	public interface OnRealTimeMessageListener {
		/**
		 * A cancelled recording never reaches this callback, so a caller waiting on it must treat
		 * cancelRealTimeMessage as an ending of its own.
		 */
		void onSendRealTimeMessageComplete(ECError error, ECMessage message);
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
		/** The voice message has played to its end. */
		void onPlayComplete();
	}
}
