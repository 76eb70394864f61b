package com.synelix.sdk.core;

import com.synelix.sdk.ECDevice;
import com.synelix.sdk.core.setup.UserAgentConfig;

/**
 * Login-wide state (connection state, login data) and the server URLs built from the login data.
 */
public class Constants {

	/**
	 * Volatile, so a state written on one thread is seen on others without locking; it starts as
	 * OFFLINE.
	 */
	private static volatile ECDevice.ECDeviceState sLineState = ECDevice.ECDeviceState.OFFLINE;
	private static volatile UserAgentConfig sUserAgentConfig;

	/** Takes the engine's connect state: 0 is ONLINE, any other (a disconnect reason) OFFLINE. */
	public static void setDeviceLineState(int state) {
		sLineState = state == 0 ? ECDevice.ECDeviceState.ONLINE : ECDevice.ECDeviceState.OFFLINE;
	}

	public static ECDevice.ECDeviceState getDeviceLineState() {
		return sLineState;
	}

	public static void setUserAgentConfig(UserAgentConfig config) {
		sUserAgentConfig = config;
	}

	/** The login data, null before login. */
	public static UserAgentConfig getUserAgentConfig() {
		return sUserAgentConfig;
	}

	/** A new {@code http://<ip>:<port>/<path>} for the soft-switch query, without a query part. */
	public static StringBuilder buildMatrixUrl(String path) {
		return baseUrl().append(strip(path));
	}

	/**
	 * A new {@code http://<ip>:<port>/SubAccounts/<subaccountid>/<path>}; path may start with /.
	 * Both builders throw IllegalArgumentException before login.
	 */
	public static StringBuilder buildSubAccountAuthUrl(String path) {
		return baseUrl().append("SubAccounts/").append(sUserAgentConfig.getSubaccountid()).append('/').append(strip(path));
	}

	private static StringBuilder baseUrl() {
		if (sUserAgentConfig == null) {
			// Same failure the callers raise themselves when not logged in.
			throw new IllegalArgumentException("You must call ECDevice.login() before");
		}
		return new StringBuilder("http://").append(sUserAgentConfig.getServerIp()).append(':')
				.append(sUserAgentConfig.getServerPort()).append('/');
	}

	private static String strip(String path) {
		// Only one leading slash is removed, so "//x" keeps a slash and the URL ends up with a
		// double slash.
		return path.startsWith("/") ? path.substring(1) : path;
	}
}
