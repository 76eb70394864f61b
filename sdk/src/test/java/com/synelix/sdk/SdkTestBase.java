package com.synelix.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.synelix.server.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the SDK as an app would: the server stand-in on a free port of this machine, the SDK's
 * service created and bound as Android would, and what reaches the app's listeners noted in
 * {@link #events}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	protected static final String SUB_ID = "sub1";
	protected static final String SUB_TOKEN = "token1";
	protected static final String VOIP = "1001";
	protected static final String VOIP_PWD = "pwd1";

	/**
	 * Copy-on-write so callbacks can add from other threads while await() reads the list.
	 */
	protected final List<String> events = new CopyOnWriteArrayList<String>();
	protected Application app;
	protected PlatformServer server;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 takes a free port; getPort() gives the one in use.
		server = new PlatformServer(0);
		server.addSubAccount(SUB_ID, SUB_TOKEN, VOIP, VOIP_PWD);
		server.start();
	}

	@After
	public void stopAll() {
		// The SDK is shut down and its posted work run before the server goes away.
		ECDevice.unInitial();
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	/** Android's part: creates the service that the SDK binds; then initialises the SDK. */
	protected void initSdk() {
		initSdk(app);
	}

	/** The same, the SDK given the context. */
	protected void initSdk(Context context) {
		// Robolectric does not create services on bind, so the binder is registered for
		// bindService() to hand out.
		ECClientService service = Robolectric.setupService(ECClientService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ECClientService.class), service.onBind(null));
		ECDevice.initial(context, new ECDevice.InitListener() {
			@Override
			public void onInitialized() {
				events.add("initialized");
			}

			@Override
			public void onError(Exception error) {
				events.add("initError");
			}
		});
		// Runs the posted work so onInitialized() arrives before login.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Login parameters of the registered account, pointed at the server stand-in. */
	protected ECInitialize loginParams() {
		ECInitialize init = new ECInitialize().setSid(VOIP).setSidToken(VOIP_PWD).setSubId(SUB_ID)
				.setSubToken(SUB_TOKEN).setServerIP("127.0.0.1").setServerPort(server.getPort());
		init.setOnECDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {
			@Override
			public void onConnect() {
				events.add("connect");
			}

			@Override
			public void onDisconnect(ECError error) {
				events.add("disconnect " + error.errorCode);
			}
		});
		return init;
	}

	protected void login(ECInitialize init) {
		initSdk();
		ECDevice.login(init);
		await("connect");
	}

	/** Runs the main looper, where the SDK posts its callbacks, until the event has arrived. */
	protected void await(String event) {
		// Ten seconds at most; the failure message lists what did arrive.
		long end = System.currentTimeMillis() + 10000;
		while (!events.contains(event)) {
			if (System.currentTimeMillis() > end) {
				fail("no \"" + event + "\" in " + events);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The short sleep gives the SDK's other threads time to post more work.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
