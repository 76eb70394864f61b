/*
 * Drives ECDevice under Robolectric against the server held by the shared test base: starting and
 * stopping the SDK, refused starts, logging in and out, registering again after a network change,
 * and the codes a failed login reports. Each test starts with initSdk or login and reads the
 * outcome from the shared events list, either by comparing it or by awaiting an expected line.
 * Tests call ECDevice.unInitial before starting the SDK again.
 */
package com.synelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.synelix.sdk.core.ECClientServiceImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetSocketAddress;

/** Initialise and shut down, log in and the connection state, log out. */
public class ECDeviceTest extends SdkTestBase {

	/**
	 * An anonymous subclass gives an instance for isOnline and checkUserOnline; the rest of the
	 * API is reached statically.
	 */
	private final ECDevice device = new ECDevice() {
	};

	@Test
	public void initialisesByBindingTheServiceAndShutsDown() {
		initSdk();
		// The list holds exactly one entry, so a successful start reports nothing besides
		// initialized.
		assertEquals("[initialized]", events.toString());
		assertTrue(ECDevice.isInitialized());
		ECDevice.unInitial();
		assertFalse(ECDevice.isInitialized());
	}

	@Test
	public void refusesAManifestWithoutAPermissionOrTheService() {
		// Android refuses to bind the service; a later try binds it
		initSdk(new ContextWrapper(app) {
			@Override
			public boolean bindService(Intent service, ServiceConnection connection, int flags) {
				// Returning false makes the bind fail, which shows up as initError; the plain
				// initSdk after it succeeds, so a refused bind leaves nothing that blocks a retry.
				return false;
			}
		});
		initSdk();
		assertEquals("[initError, initialized]", events.toString());
		ECDevice.unInitial();
		// Clearing keeps the next two expected initError entries apart from the first pair.
		events.clear();

		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		String[] permissions = info.requestedPermissions;
		// Only the internet permission is requested, so this start fails on permissions; the saved
		// array is put back at once, so the next start fails only on the removed services.
		info.requestedPermissions = new String[] { "android.permission.INTERNET" };
		initSdk();
		info.requestedPermissions = permissions;
		info.services = null;
		initSdk();
		assertEquals("[initError, initError]", events.toString());
		assertFalse(ECDevice.isInitialized());
	}

	@Test
	public void logsInChecksUsersReRegistersOnANewNetworkAndLogsOut() {
		login(loginParams());
		assertEquals(ECDevice.ECDeviceState.ONLINE, device.isOnline());
		assertEquals(ECDevice.ECDeviceState.ONLINE, device.checkUserOnline("1002"));
		// the log, with the messages' contents, is the app's own
		assertTrue(new File(app.getFilesDir(), VOIP + ".log").exists());

		// a new network: the receiver of ECClientServiceImpl has the engine register again
		switchToWifi();
		// Clearing before waiting means the awaited connect is the one caused by the network
		// change, not the one from the first login.
		events.clear();
		await("connect");

		ECDevice.logout(new ECDevice.OnLogoutListener() {
			@Override
			public void onLogout() {
				events.add("logout");
			}
		});
		await("logout");
		assertEquals(ECDevice.ECDeviceState.OFFLINE, device.isOnline());
		// logging in again takes the new account's parameters
		ECDevice.login(loginParams().setSubToken("wrong"));
		// The wrong sub token makes the server answer BAD_SIG, which shows the new parameters were
		// sent rather than the earlier account's.
		await("disconnect " + com.synelix.server.PlatformServer.BAD_SIG);
	}

	@Test
	public void keepsTheServiceUpOnANewNetworkWhenTheEngineFailedToStart() {
		// shutting down drops the engine's objects, so the next service builds them anew
		initSdk();
		ECDevice.unInitial();
		// The service is built directly with a context whose telephony lookup throws, so the
		// engine cannot start and getControlManagerError holds the failure.
		ECClientServiceImpl service = new ECClientServiceImpl();
		service.initialize(new ContextWrapper(app) {
			@Override
			public Object getSystemService(String name) {
				if (TELEPHONY_SERVICE.equals(name)) {
					throw new IllegalStateException("no telephony");
				}
				return super.getSystemService(name);
			}
		});
		assertNotNull(service.getControlManagerError());
		// A network change and a run of the main looper must pass without error even though the
		// engine never started.
		switchToWifi();
		shadowOf(Looper.getMainLooper()).idle();
		service.destroy();
	}

	private void switchToWifi() {
		// Makes the shadow connectivity manager report a connected Wi-Fi network, then sends the
		// connectivity broadcast that receivers react to.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void logsInThroughAPrivateCloudWithTheEncryptedQuery() {
		login(loginParams().setPrivatecloud("cloud1").setValidate("v1"));
		ECDevice.unInitial();
		initSdk();
		// After a restart, a wrong sid token on the same private cloud is expected to end in
		// disconnect 111105.
		ECDevice.login(loginParams().setPrivatecloud("cloud1").setSidToken("wrong"));
		await("disconnect 111105");
	}

	@Test
	public void reportsTheServersRefusalOfTheAccount() {
		initSdk();
		ECDevice.login(loginParams().setSubToken("wrong"));
		await("disconnect " + com.synelix.server.PlatformServer.BAD_SIG);
	}

	@Test
	public void reportsAReplyThatDoesNotParse() throws Exception {
		// A local server on a free port answers every path with status 200 and a body that is not
		// XML; the login is pointed at that port, and finally stops the server even when the await
		// fails.
		HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		garbage.createContext("/", exchange -> {
			byte[] body = "not xml".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		garbage.start();
		try {
			initSdk();
			ECDevice.login(loginParams().setServerPort(garbage.getAddress().getPort()));
			await("disconnect 170000");
		} finally {
			garbage.stop(0);
		}
	}

	@Test
	public void reportsAnUnreachableServer() {
		initSdk();
		ECInitialize init = loginParams();
		// The parameters are built first; stopping the server then leaves nothing listening for
		// the login.
		server.stop();
		ECDevice.login(init);
		await("disconnect 170016");
	}

	@Test
	public void reportsTheEngineRefusingToRegister() {
		initSdk();
		// An empty sid token is expected to end in disconnect 170002.
		ECDevice.login(loginParams().setSidToken(""));
		await("disconnect 170002");
	}
}
