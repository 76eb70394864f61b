// A stand-in for the platform's REST server that the SDK talks to: the real one cannot be had here.
package com.synelix.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A signed request to the server stand-in: its path, sub-account, query and the XML body
 * {@code <Tag><key>value</key>...</Tag>} read into the root's children, in order.
 */
public class Request {

	private static final Pattern PROLOG = Pattern.compile("\\s*(<\\?.*?\\?>\\s*)?(<!--.*?-->\\s*)*", Pattern.DOTALL);
	private static final Pattern ROOT = Pattern.compile("<([\\w.:-]+)(?:\\s[^>]*?)?(?:/>|>(.*)</\\1\\s*>)\\s*", Pattern.DOTALL);
	private static final Pattern ELEMENT = Pattern.compile("\\s*<([\\w.:-]+)(?:\\s[^>]*?)?(?:/>|>(.*?)</\\1\\s*>)\\s*", Pattern.DOTALL);

	private final String method;
	private final String path;
	private final PlatformServer.SubAccount account;
	private final Map<String, String> query;
	private final Map<String, String> body = new LinkedHashMap<>();
	private String tag;

	Request(String method, String path, PlatformServer.SubAccount account, Map<String, String> query) {
		this.method = method;
		this.path = path;
		this.account = account;
		this.query = query;
	}

	/** Reads the body; throws IllegalArgumentException when it is not such XML. */
	void parse(String xml) {
		Matcher m = PROLOG.matcher(xml);
		m.lookingAt();
		m = ROOT.matcher(xml).region(m.end(), xml.length());
		if (!m.matches()) {
			throw new IllegalArgumentException("not an XML element");
		}
		tag = m.group(1);
		String inner = m.group(2) == null ? "" : m.group(2);
		for (Matcher child : children(inner)) {
			body.putIfAbsent(child.group(1), child.group(2) == null ? "" : child.group(2));
		}
	}

	/** The elements that make up xml, one matcher state each. */
	private static List<Matcher> children(String xml) {
		List<Matcher> list = new ArrayList<>();
		int pos = 0;
		while (!xml.substring(pos).trim().isEmpty()) {
			Matcher m = ELEMENT.matcher(xml).region(pos, xml.length());
			if (!m.lookingAt()) {
				throw new IllegalArgumentException("bad XML near: " + xml.substring(pos));
			}
			list.add(m);
			pos = m.end();
		}
		return list;
	}

	public String method() {
		return method;
	}

	/** The path after {@code /SubAccounts/<sub>/}, or the whole path of a root endpoint (e.g. "Switchs/cloud"). */
	public String path() {
		return path;
	}

	/** The sub-account that signed the request. */
	public PlatformServer.SubAccount account() {
		return account;
	}

	/** A query parameter as sent, or null. */
	public String query(String name) {
		return query.get(name);
	}

	/** The body's root element name, or null without a body. */
	public String tag() {
		return tag;
	}

	/** The text of the body element key (entities decoded), or null when absent. */
	public String get(String key) {
		String raw = body.get(key);
		return raw == null ? null : unescape(raw);
	}

	/** The inner XML of the body element key as sent, or null when absent. */
	public String raw(String key) {
		return body.get(key);
	}

	/** The texts of the itemTag children of the body element key (e.g. "members", "member"); empty when absent. */
	public List<String> items(String key, String itemTag) {
		List<String> items = new ArrayList<>();
		String raw = body.get(key);
		if (raw != null) {
			for (Matcher m : children(raw)) {
				if (m.group(1).equals(itemTag)) {
					items.add(m.group(2) == null ? "" : unescape(m.group(2)));
				}
			}
		}
		return items;
	}

	/** The body's elements in order: name to inner XML. */
	public Map<String, String> body() {
		return Collections.unmodifiableMap(body);
	}

	static String unescape(String text) {
		Matcher m = Pattern.compile("&(#x?)?(\\w+);").matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String name = m.group(2);
			String s;
			if (m.group(1) != null) {
				s = new String(Character.toChars(Integer.parseInt(name, m.group(1).length() == 2 ? 16 : 10)));
			} else {
				s = "lt".equals(name) ? "<" : "gt".equals(name) ? ">" : "amp".equals(name) ? "&"
						: "quot".equals(name) ? "\"" : "apos".equals(name) ? "'" : m.group();
			}
			m.appendReplacement(out, Matcher.quoteReplacement(s));
		}
		return m.appendTail(out).toString();
	}
}
