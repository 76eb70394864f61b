package com.synelix.sdk.core.setup;

import com.synelix.sdk.ECInitialize;

import java.util.Map;

/**
 * Login data taken from the ECInitialize parameters (keys ECInitialize.KEY_*).
 */
public class UserAgentConfig {

	private final String sid;
	private final String password;
	private final String subaccountid;
	private final String subpassword;
	private final String serverIp;
	private final String serverPort;
	private final String privateCloud;
	private final String validate;

	/**
	 * A key absent from params leaves its field null. Values are kept as given, with no trimming
	 * or checks, and the map is read only here.
	 */
	public UserAgentConfig(Map<String, String> params) {
		sid = params.get(ECInitialize.KEY_SID);
		password = params.get(ECInitialize.KEY_PWD);
		subaccountid = params.get(ECInitialize.KEY_SUBID);
		subpassword = params.get(ECInitialize.KEY_SUBPWD);
		serverIp = params.get(ECInitialize.KEY_IP);
		serverPort = params.get(ECInitialize.KEY_PORT);
		privateCloud = params.get(ECInitialize.KEY_PRIVATECLOUD);
		validate = params.get(ECInitialize.KEY_VALIDATE);
	}

	/** Own VoIP account. */
	public String getSid() {
		return sid;
	}

	/** Password of the VoIP account. */
	public String getPassword() {
		return password;
	}

	public String getSubaccountid() {
		return subaccountid;
	}

	/**
	 * AsyncECRequestRunner uses this value as the AES key for encrypted request bodies. A null
	 * here reaches Cryptos unchanged.
	 */
	public String getSubpassword() {
		return subpassword;
	}

	/** REST server address (ccp_key_ip). */
	public String getServerIp() {
		return serverIp;
	}

	/** REST server port as text (ccp_key_port). */
	public String getServerPort() {
		return serverPort;
	}

	/** Private cloud id; non-empty makes the soft-switch query an encrypted POST. */
	public String getPrivateCloud() {
		return privateCloud;
	}

	public String getValidate() {
		return validate;
	}
}
