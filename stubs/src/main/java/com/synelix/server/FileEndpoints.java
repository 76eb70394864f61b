// A stand-in for the platform's REST server that the SDK talks to: the real one cannot be had here.
package com.synelix.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * File messages. {@code IM/SendMsg} ({@code <InstanceMessage>}: sender, receiver, type, fileSize,
 * msgId, fileExt, userData) keeps a slot and answers msgId, dateCreated, uploadUrl
 * ({@code http://127.0.0.1:<port>/files/<msgId>[.<fileExt>]}, a new slot of a message replacing its
 * earlier one) and token. {@code POST <uploadUrl>?token=..}
 * with the bytes (chunked or not) stores them and answers msgId, fileUrl (= uploadUrl) and
 * fileSize; {@code GET <uploadUrl>} gives them back, 404 while unknown or not uploaded.
 */
final class FileEndpoints {

	static final String MISSING_RECEIVER = "111300";
	static final String BAD_FILE = "111301";
	static final String WRONG_TOKEN = "111302";

	/** A file slot; data is null until uploaded. */
	private static final class Slot {
		String msgId, token;
		volatile byte[] data;
	}

	private final PlatformServer server;
	/** Slots by file name, guarded by the server's lock. */
	private final Map<String, Slot> slots = new HashMap<>();

	private FileEndpoints(PlatformServer server) {
		this.server = server;
	}

	static void install(PlatformServer server) {
		FileEndpoints files = new FileEndpoints(server);
		server.endpoint("IM/SendMsg", files::sendMsg);
		server.raw("files", files::transfer);
	}

	private void sendMsg(Request req, Reply reply) {
		String receiver = req.get("receiver");
		String size = req.get("fileSize");
		String ext = req.get("fileExt");
		if (receiver == null || receiver.isEmpty()) {
			reply.fail(MISSING_RECEIVER, "receiver is required");
			return;
		}
		if (size != null && !size.matches("\\d+") || ext != null && !ext.matches("\\w*")) {
			reply.fail(BAD_FILE, "bad fileSize or fileExt");
			return;
		}
		Slot slot = new Slot();
		slot.msgId = req.get("msgId") == null || req.get("msgId").isEmpty() ? server.newId("MSG") : req.get("msgId");
		slot.token = UUID.randomUUID().toString().replace("-", "");
		String name = slot.msgId + (ext == null || ext.isEmpty() ? "" : "." + ext);
		slots.put(name, slot);
		reply.add("msgId", slot.msgId).add("dateCreated", PlatformServer.now()).add("uploadUrl", server.url("files/" + name))
				.add("token", slot.token);
	}

	/** The upload (POST) and download (GET) of /files/<name>. */
	private void transfer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(Math.min(path.length(), "/files/".length()));
		byte[] data = PlatformServer.readAll(ex.getRequestBody());
		Slot slot;
		synchronized (server) {
			slot = slots.get(name);
		}
		if (slot == null || "GET".equals(ex.getRequestMethod()) && slot.data == null) {
			PlatformServer.send(ex, 404, "text/plain", ("no file " + name).getBytes("UTF-8"));
		} else if ("GET".equals(ex.getRequestMethod())) {
			PlatformServer.send(ex, 200, "application/octet-stream", slot.data);
		} else if (!slot.token.equals(PlatformServer.query(ex.getRequestURI().getRawQuery()).get("token"))) {
			PlatformServer.send(ex, new Reply().fail(WRONG_TOKEN, "wrong upload token"));
		} else {
			slot.data = data;
			PlatformServer.send(ex, new Reply().add("msgId", slot.msgId).add("fileUrl", server.url("files/" + name))
					.add("fileSize", data.length));
		}
	}
}
