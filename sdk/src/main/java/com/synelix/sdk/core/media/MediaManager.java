package com.synelix.sdk.core.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.synelix.sdk.platformtools.ECHandlerHelper;

/**
 * Plays the tones of the call flow, one at a time, with Android's own ToneGenerator (no sound
 * files). A queued sound plays until its time is up, which calls its listener, or until stop().
 */
public class MediaManager {

	/** The sounds of the call flow, each a tone on an audio stream. */
	public enum StockSound {
		/** Ringback while the far end rings. */
		OUTGOING(AudioManager.STREAM_VOICE_CALL, ToneGenerator.TONE_SUP_RINGTONE),
		/** Ringing of an incoming call. */
		INCOMING(AudioManager.STREAM_RING, ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_NORMAL),
		/** Busy tone. */
		BUSY(AudioManager.STREAM_VOICE_CALL, ToneGenerator.TONE_SUP_BUSY);

		final int stream;
		final int tone;

		StockSound(int stream, int tone) {
			this.stream = stream;
			this.tone = tone;
		}
	}

	/** Told when a sound ends by itself (its time is up); not after stop(). */
	public interface SoundPlaybackListener {
		void onCompletion();
	}

	/** How long a sound queued without a timeout plays: the length of the busy tone. */
	private static final long SOUND_LENGTH_MS = 3000L;
	/**
	 * ToneGenerator takes a volume from 0 to ToneGenerator.MAX_VOLUME, which is 100.
	 */
	private static final int VOLUME = 80;

	private static MediaManager sInstance;

	private ToneGenerator mTone;
	/** Ends the sound playing now when its time is up; null when none plays. */
	private Runnable mTimeout;

	/**
	 * The instance; the tones need no context.
	 */
	public static synchronized MediaManager initialize(Context context) {
		if (sInstance == null) {
			sInstance = new MediaManager();
		}
		return sInstance;
	}

	/**
	 * Plays the sound, instead of any playing, for timeoutMs; then it stops and the listener is
	 * called on the UI thread.
	 */
	public synchronized void queueSound(StockSound sound, long timeoutMs, final SoundPlaybackListener listener) {
		// This releases the previous generator and removes its timeout, so the replaced sound's
		// listener is never called.
		stop();
		mTone = new ToneGenerator(sound.stream, VOLUME);
		mTone.startTone(sound.tone);
		mTimeout = new Runnable() {
			@Override
			public void run() {
				synchronized (MediaManager.this) {
					// A timeout already running can't be removed and may wait here on the lock. If
					// its sound was since stopped or replaced, it is stale and must do nothing.
					if (mTimeout != this) {
						return;
					}
					stop();
				}
				// The listener is called after the lock is let go, so it may queue the next sound.
				listener.onCompletion();
			}
		};
		ECHandlerHelper.postDelayedRunOnUI(mTimeout, timeoutMs);
	}

	/**
	 * Plays the sound for its fixed length of 3 s (the busy tone), then calls the listener.
	 */
	public void queueSound(StockSound sound, SoundPlaybackListener listener) {
		queueSound(sound, SOUND_LENGTH_MS, listener);
	}

	/**
	 * Stops the sound playing, if any, without calling its listener.
	 */
	public synchronized void stop() {
		if (mTimeout != null) {
			ECHandlerHelper.removeCallbacksRunOnUI(mTimeout);
			mTimeout = null;
		}
		if (mTone != null) {
			mTone.stopTone();
			mTone.release();
			mTone = null;
		}
	}
}
