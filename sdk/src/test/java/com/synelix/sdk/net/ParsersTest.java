/*
 * Checks the XML parsers that turn server replies and push bodies into SDK objects. ApiParser and
 * MessageParserImpl pick the result type from the request code, SoftswitchParserManager handles
 * the softswitch reply, and the pushed-message parsers build ECMessage objects. The tests cover
 * filling objects by element name, lists, choosing a class by the `var` attribute, and how error
 * codes and broken input are reported.
 */
package com.synelix.sdk.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.synelix.sdk.core.Response;
import com.synelix.sdk.core.interphone.ECInterphoneJoinMsg;
import com.synelix.sdk.core.interphone.ECInterphoneMeetingMsg.ECInterphoneMeetingMsgType;
import com.synelix.sdk.core.interphone.ECInterphoneMemberList;
import com.synelix.sdk.core.setup.SoftSwitch;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingMsg.ECVideoMeetingMsgType;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingRemoveMemberMsg;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingDeleteMsg;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingMsg.ECVoiceMeetingMsgType;
import com.synelix.sdk.exception.CCPXmlParserException;
import com.synelix.sdk.im.ECGroup;
import com.synelix.sdk.im.ECGroupMember;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.im.ECTextMessageBody;
import com.synelix.sdk.im.ECVoiceMessageBody;
import com.synelix.sdk.net.innerparse.PushArrivedGroupMessageParserImpl;
import com.synelix.sdk.net.innerparse.PushTextArrivedMessageParserImpl;
import com.synelix.sdk.net.innerparse.SoftswitchParserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * Each test parses from a fresh UTF-8 stream made from a literal string.
	 */
	private static InputStream xml(String s) throws Exception {
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
	}

	@Test
	public void fillsByNameWithListsTransparentElementsAndPrivateFields() throws Exception {
		// For code 980111, elements are matched to fields by name. Repeated interphoneMemberList
		// elements become list items even when they sit inside an unrelated wrap element, and the
		// unknown element is skipped without an error.
		ECInterphoneMemberList list = (ECInterphoneMemberList) ApiParser.doParser(980111, xml(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><statusCode>000000</statusCode><statusMsg>ok</statusMsg>"
				+ "<count>2</count><interphoneMemberList><voipId>a</voipId><online>1</online></interphoneMemberList>"
				+ "<wrap><interphoneMemberList><voipId>b</voipId><unknown>x</unknown></interphoneMemberList></wrap></Response>"));
		assertEquals("000000", list.statusCode);
		assertEquals("ok", list.statusMsg);
		assertEquals("2", list.count);
		assertEquals(2, list.interphoneMemberList.size());
		assertEquals("a", list.interphoneMemberList.get(0).voipId);
		assertEquals("1", list.interphoneMemberList.get(0).online);
		assertEquals("b", list.interphoneMemberList.get(1).voipId);

		// 920103: one ECGroup (private fields, an int) per dataList element
		Response groups = new MessageParserImpl().doParser(920103, xml("<Response><statusCode>000000</statusCode>"
				+ "<dataList><groupId>g1</groupId><name>one</name><groupType>2</groupType></dataList>"
				+ "<dataList><groupId>g2</groupId></dataList></Response>"));
		List<?> items = groups.getDataList();
		assertEquals(2, items.size());
		ECGroup g = (ECGroup) items.get(0);
		assertEquals("g1", g.getGroupId());
		assertEquals("one", g.getName());
		assertEquals(2, g.getGroupType());
		assertEquals("g2", ((ECGroup) items.get(1)).getGroupId());
		ECGroup target = new ECGroup();
		// The three-argument form fills the given object instead of creating a new one.
		new MessageParserImpl().doParser(920100, xml("<Response><statusCode>000000</statusCode><groupId>g9</groupId></Response>"), target);
		assertEquals("g9", target.getGroupId());
		Response members = new MessageParserImpl().doParser(920106, xml("<Response><statusCode>000000</statusCode>"
				+ "<dataList><voipAccount>v1</voipAccount></dataList></Response>"));
		assertEquals("v1", ((ECGroupMember) members.getDataList().get(0)).getVoipAccount());
	}

	@Test
	public void choosesPushClassByVar() throws Exception {
		// The var value on the root selects the class: 202 gives an interphone join, 303 a
		// voice-meeting delete and 604 a video-meeting member removal. Repeated whos elements are
		// collected into an array.
		ECInterphoneJoinMsg join = (ECInterphoneJoinMsg) ApiParser.doParser(980102, xml(
				"<Response var=\"202\"><interphoneMeetingNo>i1</interphoneMeetingNo><whos>a</whos><whos>b</whos></Response>"));
		assertEquals(ECInterphoneMeetingMsgType.JOIN, join.getMsgType());
		assertEquals("i1", join.getInterphoneMeetingNo());
		assertArrayEquals(new String[] { "a", "b" }, join.whos);

		ECVoiceMeetingDeleteMsg dismiss = (ECVoiceMeetingDeleteMsg) ApiParser.doParser(980102, xml(
				"<Response var=\"303\"><voiceMeetingNo>c1</voiceMeetingNo></Response>"));
		assertEquals(ECVoiceMeetingMsgType.DELETE, dismiss.getMsgType());
		assertEquals("c1", dismiss.getVoiceMeetingNo());

		ECVideoMeetingRemoveMemberMsg removed = (ECVideoMeetingRemoveMemberMsg) ApiParser.doParser(980102, xml(
				"<Response var='604'><videoMeetingNo>v1</videoMeetingNo><who>u1</who></Response>"));
		assertEquals(ECVideoMeetingMsgType.REMOVEMEMBER, removed.getMsgType());
		assertEquals("v1", removed.getVideoMeetingNo());
		assertEquals("u1", removed.getWho());

		ECMessage voice = (ECMessage) new PushArrivedGroupMessageParserImpl().doParser(980107, xml(
				"<Response var=\"501\"><msgId>m1</msgId><from>a</from><to>g5</to><type>VOICE</type>"
				+ "<fileName>x.amr</fileName><remoteUrl>http://h/x.amr</remoteUrl><length>12</length><chunk>true</chunk></Response>"));
		// getForm is the accessor that returns the from element.
		assertEquals("a", voice.getForm());
		assertEquals("g5", voice.getTo());
		ECVoiceMessageBody body = (ECVoiceMessageBody) voice.getBody();
		assertEquals("http://h/x.amr", body.getRemoteUrl());
		// The length and chunk text are converted to an int and a boolean on the voice body.
		assertEquals(12, body.getLength());
		assertTrue(body.isChunk());

		ECMessage text = (ECMessage) new PushTextArrivedMessageParserImpl().doParser(980118, xml(
				"<Response><msgId>m2</msgId><from>a</from><to>b</to><message>hi &amp; bye</message></Response>"));
		assertEquals("m2", text.getMsgId());
		// Entity references in the message text are decoded, so "&amp;" comes back as "&".
		assertEquals("hi & bye", ((ECTextMessageBody) text.getBody()).getMessage());
	}

	@Test
	public void errorStatusAndBrokenBodies() throws Exception {
		Response refused = new MessageParserImpl().doParser(900000, xml(
				"<Response><statusCode>112233</statusCode><statusMsg>no</statusMsg></Response>"));
		// Any statusCode other than 000000 makes isError true and keeps statusMsg.
		assertTrue(refused.isError());
		assertEquals("no", refused.statusMsg);
		Response switchError = SoftswitchParserManager.getInstance().doParser(910100, xml(
				"<Response><statusCode>111111</statusCode></Response>"));
		assertTrue(switchError.isError());
		SoftSwitch ok = (SoftSwitch) SoftswitchParserManager.getInstance().doParser(910100, xml(
				"<Response><statusCode>000000</statusCode><connector>1.2.3.4:7000</connector><nwgid>n</nwgid></Response>"));
		assertEquals("n", ok.getNetworkGroupId());
		// For a truncated reply, the softswitch parser returns null instead of throwing.
		assertNull(SoftswitchParserManager.getInstance().doParser(910100, xml("<Response><statusCode>")));
		// MessageParserImpl throws CCPXmlParserException for an unclosed root, for text that is
		// not XML and for an empty stream.
		for (String broken : new String[] { "<Response><statusCode>000000</statusCode>", "not xml", "" }) {
			try {
				new MessageParserImpl().doParser(900000, xml(broken));
				fail("parsed: " + broken);
			} catch (CCPXmlParserException expected) {
			}
		}
	}
}
