package com.synelix.sdk.platformtools;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Posts work to the UI thread (one shared main-looper Handler, so a delayed post can be removed)
 * and gives a Handler on a shared background thread for blocking work.
 */
public class ECHandlerHelper {

	private static Handler sUIHandler;
	private static Handler sWorkHandler;

	/**
	 * The lock ensures only one UI Handler is ever created, even on first use from several
	 * threads.
	 */
	private static synchronized Handler getUIHandler() {
		if (sUIHandler == null) {
			sUIHandler = new Handler(Looper.getMainLooper());
		}
		return sUIHandler;
	}

	public static void postRunOnUI(Runnable r) {
		getUIHandler().post(r);
	}

	public static void postDelayedRunOnUI(Runnable r, long delayMillis) {
		getUIHandler().postDelayed(r, delayMillis);
	}

	public static void removeCallbacksRunOnUI(Runnable r) {
		getUIHandler().removeCallbacks(r);
	}

	/**
	 * Handler on the shared worker thread "ECHandlerHelper-worker"; posted Runnables run there in
	 * order.
	 */
	public Handler getThreadHandler() {
		// This is the same class lock that getUIHandler uses. The worker thread starts once and is
		// never quit here, so every instance shares it.
		synchronized (ECHandlerHelper.class) {
			if (sWorkHandler == null) {
				HandlerThread thread = new HandlerThread("ECHandlerHelper-worker");
				thread.start();
				sWorkHandler = new Handler(thread.getLooper());
			}
			return sWorkHandler;
		}
	}
}
