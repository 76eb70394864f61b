package com.synelix.sdk.core.im;

import android.media.MediaRecorder;

import com.synelix.sdk.ECChatManager;
import com.synelix.sdk.ECError;
import com.synelix.sdk.core.Constants;
import com.synelix.sdk.core.ECFileService;
import com.synelix.sdk.core.Response;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.net.MessageParserImpl;
import com.synelix.sdk.net.ParseMatrix;
import com.synelix.sdk.platformtools.ECHandlerHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Records voice messages, one at a time, as AMR-NB files with Android's MediaRecorder. A real-time
 * message is also sent while it is recorded: once the server has given an upload slot (IM/SendMsg),
 * the bytes the recorder writes are read from the growing file and queued on RecordBlockingQueue,
 * from which ECFileService.postRequestUploadChunk uploads them; CCPAudioRecorder.AMR_STOP and a
 * ProductEnd end the upload. The sends run one after another on a thread of their own; each that
 * was not cancelled reports its outcome to its listener on the UI thread.
 */
public class AudioRecordManager {

	private static final String TAG = "ECSDK.AudioRecordManager";
	/** How often the growing file is read for new bytes. */
	private static final long READ_INTERVAL_MS = 100;

	/** The instance, null until getInstance first runs. */
	public static AudioRecordManager mInstance;

	/**
	 * One thread runs the sends in turn. A new send so never shares the process-wide
	 * RecordBlockingQueue with an earlier one. The thread is a daemon, so it does not keep the
	 * process alive.
	 */
	private final ExecutorService mSender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AudioRecordManager-sender");
			thread.setDaemon(true);
			return thread;
		}
	});
	private Recording mRecording;

	/** One recording: its recorder and file, and whether it has stopped or was cancelled. */
	private static class Recording {
		final MediaRecorder recorder;
		final String localUrl;
		/**
		 * These are written under the lock on the caller's thread and read without it on the
		 * sender thread, so they must be volatile.
		 */
		volatile boolean stopped;
		volatile boolean cancelled;

		Recording(MediaRecorder recorder, String localUrl) {
			this.recorder = recorder;
			this.localUrl = localUrl;
		}
	}

	public static synchronized AudioRecordManager getInstance() {
		if (mInstance == null) {
			mInstance = new AudioRecordManager();
		}
		return mInstance;
	}

	/**
	 * Records into localUrl and sends the recording to "to" while it goes on (a real-time voice
	 * message with the id msgId). The listener, if any, gets the outcome of the send.
	 */
	public synchronized void startRecord(final String msgId, String localUrl, final String to, final String userData,
			final ECChatManager.OnRealTimeMessageListener l) {
		// startRecorder first stops any earlier recording. That recording's send then sees stopped
		// and ends, and this send waits behind it on mSender.
		final Recording recording = startRecorder(localUrl);
		if (recording != null) {
			mSender.execute(new Runnable() {
				@Override
				public void run() {
					send(recording, msgId, to, userData, l);
				}
			});
		}
	}

	/**
	 * Records into localUrl only. The listener is not called.
	 */
	public synchronized void startRecord(String msgId, String localUrl, ECChatManager.OnRecordTimeoutListener l) {
		startRecorder(localUrl);
	}

	/**
	 * Ends the recording in progress, if any. A cancelled one is deleted, and its send ends without
	 * the end mark.
	 */
	public synchronized void stopRecord() {
		Recording recording = mRecording;
		if (recording == null) {
			return;
		}
		// Clearing mRecording first makes a second stopRecord return at once, and a later
		// cancelRecord no longer reaches this recording.
		mRecording = null;
		try {
			recording.recorder.stop();
		} catch (RuntimeException e) {
			// Thrown when stop follows start too closely for anything to be recorded.
			ECLog4Util.e(TAG, "stop recording: " + e.getMessage());
		}
		// The recorder is released even when stop threw.
		recording.recorder.release();
		// Set only after stop has returned, so the sender's last read sees every byte the recorder
		// wrote.
		recording.stopped = true;
		if (recording.cancelled) {
			new File(recording.localUrl).delete();
		}
	}

	/**
	 * Marks the recording in progress cancelled (or not); stopRecord then discards it.
	 */
	public synchronized void cancelRecord(boolean cancel) {
		if (mRecording != null) {
			mRecording.cancelled = cancel;
		}
	}

	/**
	 * Discards the recording in progress; the instance stays usable.
	 */
	public synchronized void release() {
		// Cancelling before stopping deletes the file, skips the end mark and keeps the listener
		// from being called.
		cancelRecord(true);
		stopRecord();
	}

	/**
	 * Ends any earlier recording and starts recording into localUrl; null when the recorder cannot
	 * start (no microphone, or the file cannot be written).
	 */
	@SuppressWarnings("deprecation")
	private Recording startRecorder(String localUrl) {
		// Only one recorder exists at a time; if the start below fails, mRecording stays null.
		stopRecord();
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(localUrl);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			ECLog4Util.e(TAG, "start recording " + localUrl + ": " + e.getMessage());
			recorder.release();
			return null;
		}
		mRecording = new Recording(recorder, localUrl);
		return mRecording;
	}

	/**
	 * Runs on the sender thread: asks for the upload slot, then queues the file's bytes as the
	 * recorder writes them, while another thread uploads them. Whatever an upload that failed left
	 * in the queue is dropped before the next send starts. Unless cancelled, the outcome goes to l.
	 */
	private void send(Recording recording, String msgId, String to, String userData,
			final ECChatManager.OnRealTimeMessageListener l) {
		RecordBlockingQueue queue = RecordBlockingQueue.getInstance();
		FileInputStream in = null;
		Thread upload = null;
		final ECMessage message = new ECMessage();
		message.setMsgId(msgId);
		message.setTo(to);
		message.setUserData(userData);
		// The outcome: the slot's refusal, else the upload's; 170016 until one is known.
		final ECError[] result = { new ECError("170016", "") };
		try {
			final String uploadUrl = queryUploadUrl(message, recording.localUrl, result);
			// A send cancelled while waiting for the slot starts no upload, queues no ProductEnd
			// and calls no listener.
			if (uploadUrl == null || recording.cancelled) {
				return;
			}
			final String localUrl = recording.localUrl;
			upload = new Thread(new Runnable() {
				@Override
				public void run() {
					String response = ECFileService.postRequestUploadChunk(uploadUrl, localUrl, true);
					ECLog4Util.i(TAG, "real-time message uploaded: " + response);
					try {
						Response reply = new MessageParserImpl().doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(response.getBytes()));
						result[0] = new ECError(reply.statusCode, reply.statusMsg);
					} catch (Exception e) {
						// No reply (null) or one that does not parse: the server could not be reached.
						ECLog4Util.e(TAG, "real-time message reply: " + e.getMessage());
					}
				}
			}, "AudioRecordManager-upload");
			upload.start();
			File file = new File(localUrl);
			byte[] buffer = new byte[4096];
			boolean last = false;
			while (!last && !recording.cancelled) {
				// Read once more after the recorder has stopped, for what it wrote last.
				last = recording.stopped;
				if (in == null && file.exists()) {
					in = new FileInputStream(file);
				}
				int len;
				// The stream stays open and keeps its position, so each pass reads only what was
				// written since the last one. read returns -1 at the file's current end.
				while (in != null && (len = in.read(buffer)) > 0) {
					// The buffer is reused, so each item gets its own copy.
					queue.produce(new RecordProduct(RecordProduct.RecordProductType.ProductData, Arrays.copyOf(buffer, len)));
				}
				if (!last) {
					Thread.sleep(READ_INTERVAL_MS);
				}
			}
			if (!recording.cancelled) {
				queue.produce(new RecordProduct(RecordProduct.RecordProductType.ProductData, CCPAudioRecorder.AMR_STOP));
			}
		} catch (Exception e) {
			ECLog4Util.e(TAG, "send real-time message: " + e.getMessage());
		} finally {
			try {
				if (upload != null) {
					// ProductEnd is queued even after an error or a cancel. Without it the
					// upload's take() would never return and join would hang.
					queue.produce(new RecordProduct(RecordProduct.RecordProductType.ProductEnd, null));
					upload.join();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				ECLog4Util.e(TAG, "end real-time message: " + e.getMessage());
			}
			// By now the upload has ended, so nothing consumes from the queue any more.
			queue.clear();
			// This runs after the join, so result[0] holds the upload's final outcome.
			if (l != null && !recording.cancelled) {
				ECHandlerHelper.postRunOnUI(new Runnable() {
					@Override
					public void run() {
						l.onSendRealTimeMessageComplete(result[0], message);
					}
				});
			}
		}
	}

	/**
	 * Asks the server for the upload slot of a voice message of unknown size and waits for it.
	 * @return "uploadUrl?token=..", or null when the server refused or could not be reached, its
	 *         error then in result[0]
	 */
	private static String queryUploadUrl(ECMessage message, String localUrl, final ECError[] result)
			throws InterruptedException {
		message.setForm(Constants.getUserAgentConfig().getSid());
		final String[] uploadUrl = new String[1];
		// The callback may come on another thread; the sender thread blocks here until it comes.
		final CountDownLatch answered = new CountDownLatch(1);
		ECFileService.queryUploadUrlFromServer(message, 0, localUrl, new ECFileService.InnerUploadUrlRequestListener() {
			@Override
			public void onUploadUrlRequest(ECError error, ECFileService.UploadImessage slot) {
				if (slot != null && "000000".equals(error.errorCode)) {
					// For example, uploadUrl "u" and token "t" give "u?token=t".
					uploadUrl[0] = slot.uploadUrl + "?token=" + slot.token;
				} else {
					ECLog4Util.e(TAG, "no upload slot for the real-time message: " + error);
					result[0] = error;
				}
				answered.countDown();
			}
		});
		answered.await();
		return uploadUrl[0];
	}
}
