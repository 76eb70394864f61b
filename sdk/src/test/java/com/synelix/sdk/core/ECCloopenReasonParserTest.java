/*
 * Checks that ECCloopenReasonParser maps status codes to CloopenReason code and message pairs,
 * that a passed message overrides the code's own text, and that a reason travels through a Bundle
 * under "com.ccp.phone.cloopenreason".
 */
package com.synelix.sdk.core;

import static org.junit.Assert.assertEquals;

import com.synelix.sdk.CloopenReason;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ECCloopenReasonParserTest {

	@Test
	public void mapsCodesToReasonsAndCarriesThemInABundle() {
		CloopenReason ok = ECCloopenReasonParser.getCloopenReason(0);
		assertEquals("0", ok.statusCode);
		assertEquals("Request 200 /OK", ok.statusMsg);
		assertEquals("请求包体格式错误", ECCloopenReasonParser.getCloopenReason(170000).statusMsg);
		assertEquals("客户端当前未处于空闲状态", ECCloopenReasonParser.getCloopenReason(175486).statusMsg);
		// An unmapped code keeps its own number as statusCode and gets the generic
		// connection-failure text.
		CloopenReason unknown = ECCloopenReasonParser.getCloopenReason(123456);
		assertEquals("123456", unknown.statusCode);
		assertEquals("无法连接服务器，请稍后重试", unknown.statusMsg);
		// a given text wins; an empty one falls back to the code's own text
		assertEquals("busy", ECCloopenReasonParser.getCloopenReason(175486, "busy").statusMsg);
		assertEquals("客户端未注册", ECCloopenReasonParser.getCloopenReason(170003, "").statusMsg);

		CloopenReason back = (CloopenReason) ECCloopenReasonParser.getCloopenReasonBundle(unknown)
				.getSerializable("com.ccp.phone.cloopenreason");
		assertEquals("123456", back.statusCode);
	}
}
