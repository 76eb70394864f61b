package com.synelix.sdk.platformtools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import com.synelix.sdk.core.ECClientServiceImpl;
import com.synelix.sdk.core.model.NetworkStatistic;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Helpers for request signing, device data, numbers, file names and call statistics.
 */
public class VoiceUtil {

	/** The request timestamp of ms, "yyyyMMddHHmmss" in local time. */
	public static String formatTimestamp(long ms) {
		// A new SimpleDateFormat each call, because the class is not thread-safe; Locale.US keeps
		// ASCII digits.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(ms));
	}

	/** MD5 of the UTF-8 text as 32 upper-case hex digits. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				// b & 0xff gives 0 to 255, so byte -1 prints FF; two digits per byte gives exactly
				// 32.
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The device id: ANDROID_ID, or the MD5 of the build fingerprint when there is none. */
	public static String createDeviceNo(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return ECSDKUtils.isNullOrNil(id) ? md5(String.valueOf(Build.FINGERPRINT)) : id;
	}

	/** The parts of text between sep (trailing empty parts dropped), or null for null/empty text. */
	public static String[] split(String text, String sep) {
		if (ECSDKUtils.isNullOrNil(text)) {
			return null;
		}
		// Pattern.quote makes sep literal, so "." or "|" split as plain characters; "a,b,," with
		// "," gives [a, b].
		return text.split(Pattern.quote(sep));
	}

	/**
	 * True for a telephone number rather than a VoIP account: digits after a leading + or 0
	 * (international or landline), or an 11-digit mobile number starting with 1.
	 */
	public static boolean isP2LCallNumber(String number) {
		// "+12345" and "01234" match (a leading + or 0 and at least four digits), as does
		// "10000000000" (1 and ten digits); "1234" and "+123" do not.
		return number != null && number.matches("[+0]\\d{4,}|1\\d{10}");
	}

	/** The ECClientServiceImpl.NETWORK_* code of the active network. */
	public static int transferNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return ECClientServiceImpl.NETWORK_NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return ECClientServiceImpl.NETWORK_WIFI;
		case ConnectivityManager.TYPE_ETHERNET:
			return ECClientServiceImpl.NETWORK_LAN;
		case ConnectivityManager.TYPE_MOBILE:
			// Mobile networks are split by subtype: 3G class or better gives NETWORK_3G, slower
			// ones give NETWORK_GPRS.
			return NetStatusUtil.is3G(context) ? ECClientServiceImpl.NETWORK_3G : ECClientServiceImpl.NETWORK_GPRS;
		default:
			return ECClientServiceImpl.NETWORK_NONE;
		}
	}

	/**
	 * Parses the engine's "duration=n;txBytes=n;rxBytes=n;sendWifi=n;recvWifi=n;" (any order;
	 * a missing or bad value counts 0).
	 */
	public static NetworkStatistic parseTrafficStats(String text) {
		long duration = 0, txBytes = 0, rxBytes = 0, sendWifi = 0, recvWifi = 0;
		// text must not be null. Entries without '=' or with non-numeric values are skipped, and a
		// repeated key keeps its last value: "duration=60;txBytes=x;" gives duration 60, txBytes
		// 0.
		for (String pair : text.split(";")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = pair.substring(0, eq).trim();
			long value;
			try {
				value = Long.parseLong(pair.substring(eq + 1).trim());
			} catch (NumberFormatException e) {
				continue;
			}
			if ("duration".equals(key)) {
				duration = value;
			} else if ("txBytes".equals(key)) {
				txBytes = value;
			} else if ("rxBytes".equals(key)) {
				rxBytes = value;
			} else if ("sendWifi".equals(key)) {
				sendWifi = value;
			} else if ("recvWifi".equals(key)) {
				recvWifi = value;
			}
		}
		return new NetworkStatistic(duration, txBytes, rxBytes, sendWifi, recvWifi);
	}

	/**
	 * The extension of a file name or URL without the dot (a URL query or fragment is ignored);
	 * "" when the last path segment has none, null for null.
	 */
	public static String getExtensionName(String name) {
		if (name == null) {
			return null;
		}
		int end = name.length();
		int q = name.indexOf('?');
		if (q >= 0) {
			end = q;
		}
		int f = name.indexOf('#');
		if (f >= 0 && f < end) {
			end = f;
		}
		String path = name.substring(0, end);
		String file = path.substring(path.lastIndexOf('/') + 1);
		int dot = file.lastIndexOf('.');
		return dot < 0 ? "" : file.substring(dot + 1);
	}

	/** True when external storage is mounted and has at least mb MB free. */
	public static boolean isAvailableSpace(int mb) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The long factors keep mb * 1 MiB from overflowing int: mb 2048 is 2147483648 bytes, one
		// past Integer.MAX_VALUE.
		return stat.getAvailableBytes() >= mb * 1024L * 1024L;
	}
}
