package com.synelix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;

import com.CCP.phone.VideoSnapshot;
import com.synelix.sdk.ECDevice.AudioMode;
import com.synelix.sdk.ECDevice.AudioType;
import com.synelix.sdk.ECDevice.CallType;
import com.synelix.sdk.ECDevice.Codec;
import com.synelix.sdk.core.ECControlManager;
import com.synelix.sdk.core.model.CallBackEntity;
import com.synelix.sdk.core.voip.listener.OnVoipListener;
import com.synelix.sdk.exception.CCPRecordException;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Outgoing and incoming calls, in-call controls and settings, call-back calls. */
public class ECVoipTest extends SdkTestBase {

	/**
	 * Shared by every test through loginForCalls; the media-init and firewall callbacks record
	 * nothing, so they never show up in the exact event lists compared below.
	 */
	private final OnVoipListener voip = new OnVoipListener() {
		@Override
		public void onCallEvents(VoipCall c) {
			// Formats one call event as "state id direction type caller>callee reason", the shape
			// that `outgoing` builds for calls this side places.
			events.add(c.getEcCallState() + " " + c.getCallId() + " " + c.getCallDirect() + " " + c.getCallType() + " "
					+ c.getCaller() + ">" + c.getCallee() + " " + c.getReason());
		}

		@Override
		public void onSwitchCallMediaTypeRequest(String callid, CallType type) {
			events.add("switchRequest " + type);
		}

		@Override
		public void onSwitchCallMediaTypeResponse(String callid, CallType type) {
			events.add("switchResponse " + type);
		}

		@Override
		public void onCallVideoRatioChanged(String callid, int width, int height) {
			events.add("ratio " + width + "x" + height);
		}

		@Override
		public void onDtmfReceived(String callid, char dtmf) {
			events.add("dtmf " + callid + " " + dtmf);
		}

		@Override
		public void onCallMediaInitFailed(String callid, int reason) {
		}

		@Override
		public void onFirewallPolicyEnabled() {
		}
	};

	/**
	 * Stay null until loginForCalls has run, so each test calls it before using them.
	 */
	private ECVoipCallManager calls;
	private ECVoipSetManager set;

	/** Logs in with the VoIP listeners and an incoming-call broadcast. */
	private void loginForCalls() {
		ECInitialize init = loginParams();
		init.setOnECVoipListener(voip);
		init.setOnCallRecordListener(new OnVoipListener.OnCallRecordListener() {
			@Override
			public void onCallRecordDone(String filePath) {
				events.add("recorded " + filePath);
			}

			@Override
			public void onCallRecordError(int error) {
				events.add("recordError " + error);
			}
		});
		init.setOnTriggerSrtpListener((media, srtp) -> events.add("srtp " + media + " " + srtp));
		// The SDK uses this broadcast to announce incoming calls; the tests read it back through
		// shadowOf(app).getBroadcastIntents().
		init.setPendingIntent(PendingIntent.getBroadcast(app, 0, new Intent("CALL"), PendingIntent.FLAG_MUTABLE));
		login(init);
		calls = ECDevice.getECVoipCallManager();
		set = ECDevice.getECVoipSetManager();
	}

	/** What the engine reports unasked: event, call id, blob, state. */
	private Object engine(int event, String id, String blob, int state) {
		// Hands a null blob on as null rather than as empty bytes. The value returned is whatever
		// the SDK's handler returns, which controlsAVoiceCall uses to read back processed audio
		// data.
		return ECControlManager.sInstance.eventCallBack(event, id, blob == null ? null : blob.getBytes(), state);
	}

	private String outgoing(String state, String id, String type, String callee, int reason) {
		// The caller is always the logged-in account VOIP, so for example ("ECallAnswered", id,
		// "VOICE", "1002", 0) gives "ECallAnswered <id> EOutgoing VOICE 1001>1002 0".
		return state + " " + id + " EOutgoing " + type + " " + VOIP + ">" + callee + " " + reason;
	}

	@Test
	public void makesAVoiceCallAndReleasesIt() {
		loginForCalls();
		String id = calls.makeCall(CallType.VOICE, "1002");
		await(outgoing("ECallAnswered", id, "VOICE", "1002", 0));
		calls.releaseCall(id);
		await(outgoing("ECallReleased", id, "VOICE", "1002", 0));
		// The exact list shows that a completed call reports proceeding, alerting, answered and
		// released in that order, with nothing in between.
		assertEquals("[initialized, connect, " + outgoing("ECallProceeding", id, "VOICE", "1002", 0) + ", "
				+ outgoing("ECallAlerting", id, "VOICE", "1002", 0) + ", " + outgoing("ECallAnswered", id, "VOICE", "1002", 0)
				+ ", " + outgoing("ECallReleased", id, "VOICE", "1002", 0) + "]", events.toString());
	}

	@Test
	public void reportsAFailedCall() {
		loginForCalls();
		// Dialling the account's own number ends in ECallFailed with reason 175704 rather than in
		// a ringing call.
		String id = calls.makeCall(CallType.VOICE, VOIP);
		await(outgoing("ECallFailed", id, "VOICE", VOIP, 175704));
	}

	@Test
	public void announcesAnIncomingCallRefusesASecondOneAndAcceptsTheFirst() {
		loginForCalls();
		engine(3, "7001", "1002", 0x02);
		// A second call arriving while the first still rings sends no broadcast and puts no event
		// in the list; the size check and the exact list at the end both depend on this.
		engine(3, "7002", "1003", 0x09);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals(CallType.VOICE, sent.get(0).getSerializableExtra("com.ccp.phone.calltype"));
		assertEquals("7001", sent.get(0).getStringExtra("com.ccp.phone.callid"));
		assertEquals("1002", sent.get(0).getStringExtra("com.ccp.phone.caller"));
		calls.acceptCall("7001");
		await("ECallAnswered 7001 EIncoming VOICE 1002>1001 0");
		// dialling out meanwhile fails busy and leaves the answered call as it is
		assertNull(calls.makeCall(CallType.VOICE, "1003"));
		// The refused dial gets call id "0" and a null callee, because no call was set up for it.
		await("ECallFailed 0 EOutgoing VOICE 1001>null 175486");
		calls.releaseCall("7001");
		await("ECallReleased 7001 EIncoming VOICE 1002>1001 0");
		assertEquals("[initialized, connect, ECallAnswered 7001 EIncoming VOICE 1002>1001 0, "
				+ "ECallFailed 0 EOutgoing VOICE 1001>null 175486, ECallReleased 7001 EIncoming VOICE 1002>1001 0]",
				events.toString());
	}

	@Test
	public void rejectsAnIncomingCallAndMissesOneThatRingsOut() {
		loginForCalls();
		engine(3, "7003", "1003", 0x09);
		// State 0x09 on an incoming call is announced as VIDEO, while 0x02 above is announced as
		// VOICE.
		assertEquals(CallType.VIDEO, shadowOf(app).getBroadcastIntents().get(0).getSerializableExtra("com.ccp.phone.calltype"));
		calls.rejectCall("7003", 175603);
		await("ECallReleased 7003 EIncoming VIDEO 1003>1001 0");
		engine(3, "7004", "1004", 0x02);
		// Moves the main looper's clock on by 60 s without waiting in real time, so the SDK's ring
		// timeout for 7004 fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// a call that rings out is released, then reported as a failure: missed (175409)
		await("ECallFailed 7004 EIncoming VOICE 1004>1001 175409");
		assertTrue(events.contains("ECallReleased 7004 EIncoming VOICE 1004>1001 0"));
	}

	@Test
	public void controlsAVoiceCall() throws Exception {
		loginForCalls();
		try {
			// Recording with no matching call throws CCPRecordException rather than reporting
			// through onCallRecordError.
			calls.startVoiceCallRecording("7000", "call.wav");
			fail("recorded with no call");
		} catch (CCPRecordException expected) {
		}
		String id = calls.makeCall(CallType.VOICE, "1002");
		await(outgoing("ECallAnswered", id, "VOICE", "1002", 0));
		assertEquals(id, set.getCurrentCall());
		assertEquals(CallType.VOICE, set.getCallType(id));
		calls.sendDTMF(id, '5');
		// Event 4 with the character as its state reaches onDtmfReceived, which the final
		// containsAll checks as "dtmf <id> 7".
		engine(4, id, null, '7');
		// the far end asks for video and the app declines; then it answers a request of the app
		engine(3, id, "0", 0x0b);
		calls.responseSwitchCallMediaType(id, 0);
		calls.requestSwitchCallMediaType(id, CallType.VIDEO);
		engine(3, id, "1", 0x0c);
		calls.startVoiceCallRecording(id, "call.wav");
		calls.stopVoiceCallRecording(id);
		await("recorded call.wav");
		// Event 11 with state 9 arrives as onCallRecordError(9), giving "recordError 9".
		engine(11, id, null, 9);
		set.setProcessDataEnabled(id, true, (data, length) -> new byte[] { 9 });
		// The byte array from the processor lambda comes back as the return value of the engine
		// callback.
		assertArrayEquals(new byte[] { 9 }, (byte[]) engine(12, id, "ab", 2));
		set.setProcessOriginalDataEnabled(id, true, (callId, data, length) -> events.add("original " + callId + " " + length));
		engine(14, id, "abc", 3);
		assertEquals(0, set.setSrtpEnabled(true, false, 1, "key"));
		// Event 16 passes its id "audio" and state 1 to the SRTP listener as (audio, true).
		engine(16, "audio", null, 1);
		// a second call while one is up fails busy
		assertNull(calls.makeCall(CallType.VOICE, "1003"));
		calls.releaseCall(id);
		await(outgoing("ECallReleased", id, "VOICE", "1002", 0));
		assertTrue(events.containsAll(Arrays.asList("dtmf " + id + " 7", "switchRequest VIDEO", "switchResponse VOICE",
				"recordError 9", "original " + id + " 3", "srtp audio true", outgoing("ECallFailed", "0", "VOICE", "1002", 175486))));
	}

	@Test
	public void placesAVideoCallWithSnapshotsAndKeepsTheSettings() {
		loginForCalls();
		set.setVideoView(new SurfaceView(app), new SurfaceView(app));
		set.selectCamera(1, 0, 15, Rotate.ROTATE_90, false);
		assertEquals("front", set.getCameraInfos()[1].name);
		String id = calls.makeCall(CallType.VIDEO, "1002");
		await(outgoing("ECallAnswered", id, "VIDEO", "1002", 0));
		VideoSnapshot local = set.getLocalVideoSnapshot();
		// The product is the same for 176x144 and for 144x176, so this check holds whichever way
		// the ROTATE_90 setting orients the snapshot.
		assertEquals(176 * 144, local.width * local.height);
		assertEquals(144, set.getRemoteVideoSnapshot().height);
		assertEquals(CallType.VIDEO, set.getCallType(id));
		// The blob "0:640x480" is read as width 640 and height 480 for onCallVideoRatioChanged.
		engine(18, id, "0:640x480", 0);
		await("ratio 640x480");
		assertNotNull(set.getNetworkStatistic("x"));
		assertEquals(0, calls.startRtpDump(id, 1, "call.pcap", 0));
		assertEquals(0, calls.stopRtpDump(id, 1, 0));
		set.setMute(true);
		set.enableLoudSpeaker(true);
		set.setCodecEnabled(Codec.Codec_H264, false);
		set.setAudioConfigEnabled(AudioType.AUDIO_NS, true, AudioMode.kNsHighSuppression);
		assertTrue(set.getMuteStatus() && set.getLoudSpeakerStatus() && set.getAudioConfig(AudioType.AUDIO_NS));
		assertFalse(set.getCodecEnabled(Codec.Codec_H264));
		assertEquals(AudioMode.kNsHighSuppression, set.getAudioConfigMode(AudioType.AUDIO_NS));
		calls.releaseCall(id);
		await(outgoing("ECallReleased", id, "VIDEO", "1002", 0));
		// Releasing the call switches the loudspeaker off and clears the current call, its type,
		// the snapshot and its statistics.
		assertFalse(set.getLoudSpeakerStatus());
		assertNull(set.getCurrentCall());
		assertNull(set.getCallType(id));
		assertNull(set.getLocalVideoSnapshot());
		assertNull(set.getNetworkStatistic(id));
		// Sets mute back at the end; unlike the loudspeaker, the mute state is not checked after
		// release.
		set.setMute(false);
	}

	private void callBack(String src, String dest) {
		CallBackEntity entity = new CallBackEntity();
		entity.setSrc(src);
		entity.setDest(dest);
		entity.setSrcSerNum("4000");
		// The listener line carries the error code and the two numbers as the reply gives them, so
		// a test can wait for one exact string.
		calls.makeCallBack(entity, (error, from, to) -> events.add("callback " + error.errorCode + " " + from + " " + to));
	}

	@Test
	public void requestsACallBackAndReportsARefusal() {
		loginForCalls();
		// A source number with a plus sign, spaces, brackets and a dash is accepted and succeeds
		// with 000000.
		callBack("+86 (10) 1234-5678", "13800000000");
		await("callback 000000 +86 (10) 1234-5678 13800000000");
		callBack("13800000000", "138-0000-0000");
		await("callback 111202 13800000000 138-0000-0000");
	}

	@Test
	public void reportsABrokenCallBackReplyAndAnUnreachableServer() {
		loginForCalls();
		server.raw("SubAccounts", exchange -> {
			exchange.sendResponseHeaders(200, 7);
			exchange.getResponseBody().write("not xml".getBytes());
		});
		callBack("13800000000", "13900000000");
		await("callback 170000 13800000000 13900000000");
		// With the server stopped, the request cannot connect and the callback reports 170016.
		server.stop();
		callBack("13800000000", "13900000000");
		await("callback 170016 13800000000 13900000000");
	}
}
