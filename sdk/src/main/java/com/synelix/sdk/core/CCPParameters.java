package com.synelix.sdk.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered key/value parameters of a server request. "sig" goes into the URL query and
 * "Authorization" into the HTTP header; every other parameter goes, in order, into the XML body.
 */
public class CCPParameters {

	/**
	 * A list rather than a map, so insertion order becomes the XML element order and a key may
	 * appear more than once.
	 */
	private final List<String[]> params = new ArrayList<String[]>();
	private String tagKey;

	/** Adds a text value; a null value is skipped. */
	public void add(String key, String value) {
		if (value != null) {
			params.add(new String[] { key, value });
		}
	}

	/**
	 * Unlike the String overload, this always adds an entry.
	 */
	public void add(String key, long value) {
		params.add(new String[] { key, String.valueOf(value) });
	}

	/** Root element name of the XML body. */
	public void setParamTagKey(String tagKey) {
		this.tagKey = tagKey;
	}

	public String getParamTagKey() {
		return tagKey;
	}

	/** The first value added under key, or null. */
	public String get(String key) {
		for (String[] p : params) {
			// With a repeated key only the first value is returned here, while toXMLBody writes
			// every entry.
			if (p[0].equals(key)) {
				return p[1];
			}
		}
		return null;
	}

	/**
	 * {@code <?xml version="1.0" encoding="UTF-8"?><Tag><key>value</key>...</Tag>} without sig and
	 * Authorization; text is escaped except the XML fragments of members and mobiles. Null when
	 * no tag was set.
	 */
	public String toXMLBody() {
		if (tagKey == null) {
			return null;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><").append(tagKey).append('>');
		for (String[] p : params) {
			String key = p[0];
			if ("sig".equals(key) || "Authorization".equals(key)) {
				continue;
			}
			// Values under these two keys go in unescaped, so they must already be well-formed XML
			// fragments.
			boolean raw = "members".equals(key) || "mobiles".equals(key);
			xml.append('<').append(key).append('>').append(raw ? p[1] : escape(p[1])).append("</").append(key).append('>');
		}
		return xml.append("</").append(tagKey).append('>').toString();
	}

	private static String escape(String text) {
		// The ampersand is replaced first; replacing it later would turn the entities just
		// produced, such as &lt;, into &amp;lt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("CCPParameters[").append(tagKey).append(']');
		for (String[] p : params) {
			s.append(' ').append(p[0]).append('=').append(p[1]);
		}
		return s.toString();
	}
}
