// A stand-in for the platform's REST server that the SDK talks to: the real one cannot be had here.
package com.synelix.server;

/**
 * The soft-switch query: {@code GET /Switchs?sig=..&deviceNo=..&ua=..}, and for a private cloud
 * {@code POST /Switchs/<privateCloud>} with the encrypted body {@code <Switch><validate/><voippwd/></Switch>}.
 * Answers the fields of the SDK's SoftSwitch: connector and lvs (127.0.0.1 on the connector port),
 * nwgid (the sub-account's network group) and control (this server's address); a private cloud's
 * answer holds them inside {@code <clpss>}, which the by-name parser passes through.
 */
final class SoftSwitchEndpoints {

	/** voippwd is not the password of the sub-account's VoIP account. */
	static final String WRONG_VOIP_PASSWORD = "111105";

	static void install(PlatformServer server) {
		server.rootEndpoint("Switchs", (req, reply) -> {
			boolean privateCloud = req.path().startsWith("Switchs/");
			if (privateCloud && !req.account().voipPassword.equals(req.get("voippwd"))) {
				reply.fail(WRONG_VOIP_PASSWORD, "wrong VoIP account password");
				return;
			}
			String connector = "127.0.0.1:" + server.getConnectorPort();
			if (privateCloud) {
				reply.begin("clpss");
			}
			reply.add("connector", connector).add("lvs", connector).add("nwgid", req.account().networkGroupId)
					.add("control", "127.0.0.1:" + server.getPort());
		});
	}
}
