package com.synelix.sdk.debug;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK log: every line goes to android.util.Log and, once {@link #setOutputPath} was called, is also
 * appended to that file. It never throws and accepts null messages.
 */
public class ECLog4Util {

	private static Writer sWriter;
	private static String sPrefix = "";

	public static void v(String tag, String msg) {
		log(Log.VERBOSE, "V", tag, msg);
	}

	public static void d(String tag, String msg) {
		log(Log.DEBUG, "D", tag, msg);
	}

	public static void i(String tag, String msg) {
		log(Log.INFO, "I", tag, msg);
	}

	public static void w(String tag, String msg) {
		log(Log.WARN, "W", tag, msg);
	}

	public static void e(String tag, String msg) {
		log(Log.ERROR, "E", tag, msg);
	}

	/**
	 * Appends further lines to the file at absPath (closing any earlier one); each line is
	 * prefixed with module and account.
	 */
	public static synchronized void setOutputPath(String absPath, String module, String account) throws IOException {
		// The new writer is installed before the old one is closed. If the open throws, the old
		// file and prefix stay in use.
		Writer old = sWriter;
		sWriter = new FileWriter(absPath, true);
		sPrefix = "[" + module + "/" + account + "] ";
		if (old != null) {
			try {
				old.close();
			} catch (IOException e) {
			}
		}
	}

	private static void log(int priority, String level, String tag, String msg) {
		// A null message becomes "null", so Log.println never receives null.
		String text = String.valueOf(msg);
		try {
			// Swallowed so that a failing Log call never stops the file write below.
			Log.println(priority, String.valueOf(tag), text);
		} catch (RuntimeException e) {
		}
		synchronized (ECLog4Util.class) {
			if (sWriter == null) {
				return;
			}
			try {
				// Logging a line outside the lock holds only the Log call; the writer and prefix
				// are read and used under it.
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
				sWriter.write(time + " " + level + "/" + tag + " " + sPrefix + text + "\n");
				// Flushed on every line so the file holds everything up to the last entry.
				sWriter.flush();
			} catch (IOException e) {
			}
		}
	}
}
