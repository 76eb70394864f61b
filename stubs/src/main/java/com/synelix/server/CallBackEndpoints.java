// A stand-in for the platform's REST server that the SDK talks to: the real one cannot be had here.
package com.synelix.server;

import java.util.regex.Pattern;

/**
 * {@code Calls/Callback} ({@code <CallBack>} with from, to, fromSerNum, customerSerNum): the
 * server calls both numbers. Answers {@code <CallBack>} with callSid, from, to, fromSerNum,
 * customerSerNum and dateCreated.
 */
final class CallBackEndpoints {

	static final String MISSING_NUMBER = "111200";
	static final String NOT_A_PHONE_NUMBER = "111201";
	static final String SAME_NUMBER = "111202";

	private static final Pattern PHONE = Pattern.compile("\\+?\\d{3,20}");

	static void install(PlatformServer server) {
		server.endpoint("Calls/Callback", (req, reply) -> {
			String from = req.get("from");
			String to = req.get("to");
			if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
				reply.fail(MISSING_NUMBER, "from and to are required");
			} else if (!PHONE.matcher(from).matches() || !PHONE.matcher(to).matches()) {
				reply.fail(NOT_A_PHONE_NUMBER, "not a phone number: " + (PHONE.matcher(from).matches() ? to : from));
			} else if (from.equals(to)) {
				reply.fail(SAME_NUMBER, "from and to are the same number");
			} else {
				reply.item("CallBack", "callSid", server.newId("CB"), "from", from, "to", to, "fromSerNum",
						req.get("fromSerNum"), "customerSerNum", req.get("customerSerNum"), "dateCreated", PlatformServer.now());
			}
		});
	}
}
