/*
 * Checks how CCPParameters builds its XML body: it returns null before a tag key is set, keeps
 * insertion order, escapes text, leaves out null values, keeps raw element values as they are, and
 * drops sig and Authorization from the body while `get` still returns them.
 */
package com.synelix.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CCPParametersTest {

	@Test
	public void bodyKeepsOrderEscapesTextAndLeavesOutSigAndAuthorization() {
		CCPParameters p = new CCPParameters();
		assertNull(p.toXMLBody());
		p.setParamTagKey("ChatRoom");
		p.add("sig", "S");
		p.add("Authorization", "A");
		p.add("roomName", "a<b>&\"c'");
		p.add("userData", (String) null);
		p.add("square", 5);
		p.add("members", "<member>a</member><member>b</member>");
		p.add("mobiles", "<mobile>1</mobile>");
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ChatRoom>"
				+ "<roomName>a&lt;b&gt;&amp;&quot;c&apos;</roomName><square>5</square>"
				+ "<members><member>a</member><member>b</member></members>"
				+ "<mobiles><mobile>1</mobile></mobiles></ChatRoom>", p.toXMLBody());
		assertEquals("S", p.get("sig"));
		assertNull(p.get("userData"));
	}
}
