// A stand-in for the platform's REST server that the SDK talks to: the real one cannot be had here.
package com.synelix.server;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The answer of the server stand-in:
 * {@code <Response><statusCode>..</statusCode><statusMsg>..</statusMsg>...</Response>}. It starts
 * as a success; {@link #fail} makes it a refusal and keeps the elements added.
 */
public class Reply {

	private String statusCode = PlatformServer.SUCCESS;
	private String statusMsg = "success";
	private final StringBuilder xml = new StringBuilder();
	private final Deque<String> open = new ArrayDeque<>();

	/** A refusal with code (not 000000) and msg. */
	public Reply fail(String code, String msg) {
		statusCode = code;
		statusMsg = msg;
		return this;
	}

	public boolean failed() {
		return !PlatformServer.SUCCESS.equals(statusCode);
	}

	/** Adds {@code <name>value</name>} (text escaped); a null value adds nothing. */
	public Reply add(String name, Object value) {
		if (value != null) {
			xml.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
		}
		return this;
	}

	/** Opens {@code <name>}; the elements added until {@link #end()} go inside it. */
	public Reply begin(String name) {
		xml.append('<').append(name).append('>');
		open.push(name);
		return this;
	}

	/** Closes the element opened last. */
	public Reply end() {
		xml.append("</").append(open.pop()).append('>');
		return this;
	}

	/** Adds {@code <name>} holding the text elements of the name/value pairs, e.g. a list item. */
	public Reply item(String name, Object... namesAndValues) {
		begin(name);
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			add(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
		}
		return end();
	}

	/** One item of a plain list reply ({@code Response.getDataList()}). */
	public Reply dataList(Object... namesAndValues) {
		return item("dataList", namesAndValues);
	}

	/** The whole answer; elements still open are closed. */
	public String toXml() {
		while (!open.isEmpty()) {
			end();
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><statusCode>" + escape(statusCode)
				+ "</statusCode><statusMsg>" + escape(statusMsg) + "</statusMsg>" + xml + "</Response>";
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
