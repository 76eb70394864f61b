/*
 * Checks that Constants builds the server and sub-account URLs from the UserAgentConfig login
 * data, and maps line-state codes to ONLINE or OFFLINE.
 */
package com.synelix.sdk.core;

import static org.junit.Assert.assertEquals;

import com.synelix.sdk.ECDevice;
import com.synelix.sdk.ECInitialize;
import com.synelix.sdk.core.setup.UserAgentConfig;

import java.util.HashMap;

import org.junit.Test;

public class ConstantsTest {

	@Test
	public void urlsAndLineStateFollowTheLoginData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(ECInitialize.KEY_IP, "127.0.0.1");
		params.put(ECInitialize.KEY_PORT, "8883");
		params.put(ECInitialize.KEY_SUBID, "sub1");
		Constants.setUserAgentConfig(new UserAgentConfig(params));
		// A path given with or without a leading slash gives a single slash after the sub-account
		// id.
		assertEquals("http://127.0.0.1:8883/Switchs", Constants.buildMatrixUrl("Switchs").toString());
		assertEquals("http://127.0.0.1:8883/SubAccounts/sub1/IM/SendMsg",
				Constants.buildSubAccountAuthUrl("/IM/SendMsg").toString());
		// Appending to a builder that was returned earlier does not change a later call for the
		// same path.
		StringBuilder url = Constants.buildSubAccountAuthUrl("Group/CreateGroup");
		url.append("?x");
		assertEquals("http://127.0.0.1:8883/SubAccounts/sub1/Group/CreateGroup",
				Constants.buildSubAccountAuthUrl("Group/CreateGroup").toString());

		Constants.setDeviceLineState(0);
		assertEquals(ECDevice.ECDeviceState.ONLINE, Constants.getDeviceLineState());
		Constants.setDeviceLineState(175004);
		assertEquals(ECDevice.ECDeviceState.OFFLINE, Constants.getDeviceLineState());
		// Clears the static config so later tests do not see this address.
		Constants.setUserAgentConfig(null);
	}
}
