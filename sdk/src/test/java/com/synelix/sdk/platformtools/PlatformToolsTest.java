/*
 * Checks three static helper classes under Robolectric: an AES encrypt and decrypt round trip that
 * yields null on any failure, VoiceUtil's traffic-statistic parsing, file-extension extraction and
 * hashing, and ConferenceUtils' mapping between the room number shown to the app and the one
 * dialled.
 */
package com.synelix.sdk.platformtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.synelix.sdk.ECDevice;
import com.synelix.sdk.core.model.NetworkStatistic;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeeting;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformToolsTest {

	@Test
	public void cryptosRoundTripsAndGivesNullOnWrongKeyOrInput() {
		String enc = Cryptos.toBase64AES("k1", "密码 pwd");
		assertEquals("密码 pwd", Cryptos.toDecodeAES("k1", enc));
		// A wrong key must give null rather than throwing or returning garbage.
		assertNull(Cryptos.toDecodeAES("k2", enc));
		assertNull(Cryptos.toDecodeAES("k1", "not base64!"));
		assertNull(Cryptos.toDecodeAES("k1", null));
	}

	@Test
	public void voiceUtilParsesStatsExtensionsAndHashes() {
		assertEquals("900150983CD24FB0D6963F7D28E17F72", VoiceUtil.md5("abc"));
		// Keys arrive out of getter order, so parsing goes by name; sendWifi is absent and must
		// read as 0.
		NetworkStatistic s = VoiceUtil.parseTrafficStats("rxBytes=30;duration=12;txBytes=20;recvWifi=5;");
		assertEquals(12, s.getDuration());
		assertEquals(20, s.getTxBytes());
		assertEquals(30, s.getRxBytes());
		assertEquals(0, s.getSendWifi());
		assertEquals(5, s.getRecvWifi());
		// The dot in the directory name must not be taken as the extension.
		assertEquals("amr", VoiceUtil.getExtensionName("/sdcard/a.b/voice.amr"));
		// The query string, and the colon of the port, are ignored.
		assertEquals("jpg", VoiceUtil.getExtensionName("http://h:1/f/x.jpg?t=a.b"));
		assertEquals("", VoiceUtil.getExtensionName("http://h.com/f/noext"));
		assertNull(VoiceUtil.getExtensionName(null));
	}

	@Test
	public void conferenceNumbersShownToTheAppDialTheServerNumber() {
		String shown = ConferenceUtils.getConferenceNo("8000123");
		// Registers the number under the chat-room running type before it is mapped back.
		ConferenceUtils.processConferenceNo(ECDevice.RunningType.RunningType_ChatRoom, "8000123");
		String dialed = ConferenceUtils.getConferenceNo(ConferenceUtils.getOriginalConferenceNo(shown));
		assertEquals("8000123", dialed);
		assertEquals(shown, ConferenceUtils.getProcessConferenceNo(dialed));
		assertNull(ConferenceUtils.getConferenceNo(null));
		List<ECVoiceMeeting> list = new ArrayList<ECVoiceMeeting>();
		ECVoiceMeeting m = new ECVoiceMeeting();
		m.roomNo = "8000123";
		list.add(m);
		// The list comes back as the same object, with each roomNo rewritten in place.
		assertSame(list, ConferenceUtils.processChatrooms(list));
		assertEquals(shown, m.roomNo);
	}
}
