// A stand-in for the platform's REST server that the SDK talks to: the real one cannot be had here.
package com.synelix.server;

/**
 * One REST path of the server stand-in; runs under the server's lock (see {@link PlatformServer}).
 */
public interface Endpoint {

	/** Answers req by filling reply: its elements, or fail(code, msg) for a refusal. */
	void handle(Request req, Reply reply);
}
