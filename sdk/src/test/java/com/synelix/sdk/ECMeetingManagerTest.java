/*
 * Tests ECMeetingManager on voice meetings, video meetings and interphones, and the meeting pushes
 * the engine hands over. loginForMeetings logs in with L as the meeting listener and takes the
 * manager from ECDeviceControl; every call passes the same L, which writes each callback into
 * events as short text checked by await or by reading the list. push feeds a Response document to
 * ECControlManager.sInstance.eventCallBack, after which tests check events without waiting, and
 * robMicAs1002 sends a signed HTTP request as a second account. Meeting numbers come from the
 * server in creation order: voice from 801, video from 811, interphone 821.
 */
package com.synelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.CCP.phone.NativeInterface;
import com.synelix.sdk.core.ECControlManager;
import com.synelix.sdk.core.ECCreateMeetingParams;
import com.synelix.sdk.core.ECDeviceControl;
import com.synelix.sdk.core.ECMeetingManager;
import com.synelix.sdk.core.ECMeetingType;
import com.synelix.sdk.core.interphone.ECInterphoneMeetingMember;
import com.synelix.sdk.core.interphone.ECInterphoneMeetingMsg;
import com.synelix.sdk.core.meeting.interphone.listener.OnControlMicInInterphoneListener;
import com.synelix.sdk.core.meeting.interphone.listener.OnCreateInterphoneMeetingListener;
import com.synelix.sdk.core.meeting.interphone.listener.OnReleaseMicInInterphoneListener;
import com.synelix.sdk.core.meeting.listener.OnCreateOrJoinMeetingListener;
import com.synelix.sdk.core.meeting.listener.OnDeleteMeetingListener;
import com.synelix.sdk.core.meeting.listener.OnListAllMeetingsListener;
import com.synelix.sdk.core.meeting.listener.OnMeetingListener;
import com.synelix.sdk.core.meeting.listener.OnQueryMeetingMembersListener;
import com.synelix.sdk.core.meeting.listener.OnRemoveMemberFromMeetingListener;
import com.synelix.sdk.core.meeting.video.listener.OnCancelRequestMemberVideoInVideoMeetingListener;
import com.synelix.sdk.core.meeting.video.listener.OnRequestMemberVideoInVideoMeetingListener;
import com.synelix.sdk.core.meeting.video.listener.OnSelfVideoFrameChangedListener;
import com.synelix.sdk.core.meeting.voice.listener.OnInviteMembersJoinToVoiceMeetingListener;
import com.synelix.sdk.core.meeting.voice.listener.OnSetMemberEnableSpeakListener;
import com.synelix.sdk.core.videomeeting.ECVideoMeeting;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingMember;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingMsg;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeeting;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingMember;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingMsg;
import com.synelix.sdk.platformtools.VoiceUtil;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/** Voice and video meetings and interphones, the meeting pushes and the error paths. */
public class ECMeetingManagerTest extends SdkTestBase {

	/**
	 * App id passed to every create and management call.
	 */
	private static final String APP = "app1";
	private ECMeetingManager meetings;

	@Test
	public void voiceMeetings() {
		loginForMeetings();
		// Without autoJoin only the create is reported, as meeting 000000 801.
		meetings.createMultMeetingByType(params("team room", null, false), ECMultMeetingType.ECMeetingVoice, l);
		await("meeting 000000 801");
		// auto-join: the create is reported, then the join through the engine
		meetings.createMultMeetingByType(params("locked", "1234", true), ECMultMeetingType.ECMeetingVoice, l);
		await("joined 000000 802");
		// another member removed: still in the meeting, so busy for a second one
		push(304, "voiceMeetingNo", "802", "1002");
		// The push is handled within the call, so the list can be checked without await.
		assertTrue(events.contains("push REMOVEMEMBER 802"));
		meetings.createMultMeetingByType(params("other", null, false), ECMultMeetingType.ECMeetingVoice, l);
		// While 802 is joined both the create and the join fail with 175486; the failed create
		// reports no number and the failed join reports 801.
		meetings.joinMeetingByType("801", ECMeetingType.ECMeetingVoice, null, l);
		await("meeting 175486 null");
		await("meeting 175486 801");

		meetings.listAllMultMeetingsByType(APP, "team", ECMultMeetingType.ECMeetingVoice, l);
		// Keyword team matches only team room; each entry is number:name:creator.
		await("voice list 000000 801:team room:1001");
		meetings.inviteMembersJoinToVoiceMeeting(APP, "801", new String[] { "1002", "1003" }, l);
		await("invite 000000 801");
		meetings.setMemberEnableSpeakInVoiceMeeting(APP, "801", "1002", 1, l);
		await("speak 000000 1002");
		meetings.removeMemberFromMultMeetingByType(APP, ECMultMeetingType.ECMeetingVoice, "801", "1003", l);
		await("remove 000000 1003");
		meetings.queryMeetingMembersByType("801", ECMeetingType.ECMeetingVoice, l);
		// 1003 is gone and 1002 shows speak 1, the value set two calls earlier.
		await("voice members 000000 1001:0,1002:1");

		// the dismissal of the joined meeting exits it
		meetings.deleteMultMeetingByType(APP, ECMultMeetingType.ECMeetingVoice, "802", l);
		await("dismiss 000000 802");
		// The dismissal push for the joined 802 ends it locally, so exitMeeting returns false and
		// the next create succeeds as 803.
		push(303, "voiceMeetingNo", "802", null);
		assertFalse(meetings.exitMeeting());
		meetings.createMultMeetingByType(params("next", null, false), ECMultMeetingType.ECMeetingVoice, l);
		await("meeting 000000 803");

		meetings.queryMeetingMembersByType("802", ECMeetingType.ECMeetingVoice, l);
		// Querying the dismissed 802 fails with 111500 and a null list.
		await("voice members 111500 null");
		server.stop();
		meetings.listAllMultMeetingsByType(APP, null, ECMultMeetingType.ECMeetingVoice, l);
		// With the server stopped, listing fails with 170016.
		await("voice list 170016 null");
	}

	@Test
	public void videoMeetings() {
		loginForMeetings();
		// autoJoin on a video meeting gives two events, the create and then the join.
		meetings.createMultMeetingByType(params("screen", null, true), ECMultMeetingType.ECMeetingVideo, l);
		await("meeting 000000 811");
		await("joined 000000 811");
		meetings.listAllMultMeetingsByType(APP, null, ECMultMeetingType.ECMeetingVideo, l);
		await("video list 000000 811:screen");
		meetings.publishSelfVideoFrameInVideoMeeting(APP, "811", l);
		await("publish 000000");
		meetings.cancelPublishSelfVideoFrameInVideoMeeting(APP, "811", l);
		await("unpublish 000000");

		// a member's video: the engine takes the request and reports a failure later
		assertEquals(0, meetings.requestMemberVideoInVideoMeeting("811", null, "1002", null, "127.0.0.1", 7000, l));
		// Event 15 carries the meeting number, the member as bytes and a code, which L records as
		// request failed 404 811 1002; event 17 does the same for the cancel.
		ECControlManager.sInstance.eventCallBack(15, "811", "1002".getBytes(), 404);
		assertEquals(0, meetings.cancelRequestMemberVideoInVideoMeeting("811", null, "1002", l));
		ECControlManager.sInstance.eventCallBack(17, "811", "1002".getBytes(), 404);
		assertTrue(events.contains("request failed 404 811 1002") && events.contains("cancel failed 404 811 1002"));
		meetings.resetVideoConfWindow("1002", null);

		meetings.removeMemberFromMultMeetingByType(APP, ECMultMeetingType.ECMeetingVideo, "811", "1002", l);
		// Removing 1002, who never joined, fails with 111602; removing oneself succeeds and leaves
		// an empty member list, which str renders as nothing, hence the line ending in a space.
		await("remove 111602 1002");
		meetings.removeMemberFromMultMeetingByType(APP, ECMultMeetingType.ECMeetingVideo, "811", VOIP, l);
		await("remove 000000 " + VOIP);
		meetings.queryMeetingMembersByType("811", ECMeetingType.ECMeetingVideo, l);
		await("video members 000000 ");
		// the push of one's own removal from the joined meeting exits it
		push(604, "videoMeetingNo", "811", VOIP);
		assertFalse(meetings.exitMeeting());
		meetings.deleteMultMeetingByType(APP, ECMultMeetingType.ECMeetingVideo, "811", l);
		await("dismiss 000000 811");
		meetings.queryMeetingMembersByType("811", ECMeetingType.ECMeetingVideo, l);
		// After dismissal the member query fails with 111600.
		await("video members 111600 null");
	}

	@Test
	public void interphones() throws Exception {
		loginForMeetings();
		meetings.controlMicInInterphoneMeeting("821", l);
		// With no interphone joined the mic request fails at once with 175486, so the last entry
		// is read directly without await.
		assertEquals("mic 175486 null", events.get(events.size() - 1));
		meetings.createInterphoneMeeting(APP, new String[] { "1002" }, l);
		await("interphone 000000 821");
		meetings.joinMeetingByType("821", ECMeetingType.ECMeetingInterPhone, null, l);
		await("joined 000000 821");
		meetings.createInterphoneMeeting(APP, new String[] { "1002" }, l);
		// While 821 is joined a second interphone create fails at once with 175486.
		assertEquals("interphone 175486 null", events.get(events.size() - 1));
		meetings.controlMicInInterphoneMeeting("821", l);
		await("mic 000000 " + VOIP);
		meetings.queryMeetingMembersByType("821", ECMeetingType.ECMeetingInterPhone, l);
		// After taking the mic, 1001 is listed with mic 1 and 1002 with 0.
		await("interphone members 000000 1001:1,1002:0");
		meetings.releaseMicInInterphoneMeeting("821", l);
		await("release 000000");

		robMicAs1002("821");
		meetings.controlMicInInterphoneMeeting("821", l);
		// Once 1002 holds the mic on the server, this request fails with 111703 and names 1002.
		await("mic 111703 1002");
		// a call dialled meanwhile fails busy, not the interphone joined, which is still the one left
		assertNull(ECDevice.getECVoipCallManager().makeCall(ECDevice.CallType.VOICE, "1002"));
		// Running the main looper delivers what the failed call posts; no meeting 175486 821 line
		// may appear, so the joined interphone is untouched.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(events.contains("meeting 175486 821"));
		// The interphone is still joined, so exitMeeting returns true; after that, releasing the
		// mic fails at once with 175486.
		assertTrue(meetings.exitMeeting());
		meetings.releaseMicInInterphoneMeeting("821", l);
		assertEquals("release 175486", events.get(events.size() - 1));
		// with no listener the server's reply reaches no one, and nothing throws on the UI thread
		meetings.createInterphoneMeeting(APP, new String[] { "1002" }, null);
		// Runs the main looper every 10 ms for about a second, so the reply to the create without
		// a listener is delivered and anything it throws on the UI thread would surface.
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Member 1002, of a second sub-account, takes the mic from its own device. */
	private void robMicAs1002(String no) throws Exception {
		// Registered first so the server knows the account the request signs as.
		server.addSubAccount("sub2", "token2", "1002", "pwd2");
		String time = "20240101120000";
		HttpURLConnection c = (HttpURLConnection) new URL(
				server.url("SubAccounts/sub2/interphone/robMic?sig=" + VoiceUtil.md5("sub2token2" + time))).openConnection();
		c.setRequestProperty("Authorization", Base64.getEncoder().encodeToString(("sub2:" + time).getBytes()));
		c.setDoOutput(true);
		c.getOutputStream().write(("<Interphone><interphoneId>" + no + "</interphoneId></Interphone>").getBytes());
		// The reply must contain 000000, the code seen on successful calls.
		assertTrue(new String(c.getInputStream().readAllBytes()).contains("000000"));
	}

	@Test
	public void joinsAVideoMeeting() {
		loginForMeetings();
		meetings.createMultMeetingByType(params("screen", null, false), ECMultMeetingType.ECMeetingVideo, l);
		await("meeting 000000 811");
		meetings.joinMeetingByType("811", ECMeetingType.ECMeetingVideo, null, l);
		await("joined 000000 811");
	}

	@Test
	public void joinsAVoiceMeetingWithItsPasswordAndGetsThePushes() {
		loginForMeetings();
		meetings.createMultMeetingByType(params("locked", "1234", false), ECMultMeetingType.ECMeetingVoice, l);
		await("meeting 000000 801");
		meetings.joinMeetingByType("801", ECMeetingType.ECMeetingVoice, "1234", l);
		await("joined 000000 801");
		// Joining with a password leaves user data slot 2 starting with confpwd=.
		assertTrue(NativeInterface.getUserData(2).startsWith("confpwd="));

		events.clear();
		for (int var : new int[] { 201, 202, 203, 204, 205, 206, 301, 302, 303, 304, 305, 601, 602, 603, 604, 605 }) {
			// Below 300 the number goes under interphoneMeetingNo, below 600 under voiceMeetingNo,
			// else under videoMeetingNo; for example 305 gives voiceMeetingNo m305, which L
			// records as push SPEAKOPT m305.
			push(var, var < 300 ? "interphoneMeetingNo" : var < 600 ? "voiceMeetingNo" : "videoMeetingNo", "m" + var, "1002");
		}
		assertEquals("[push INVITE m201, push JOIN m202, push EXIT m203, push OVER m204, push CONTROLMIC m205, "
				+ "push RELEASEMIC m206, push JOIN m301, push EXIT m302, push DELETE m303, push REMOVEMEMBER m304, "
				+ "push SPEAKOPT m305, push JOIN m601, push EXIT m602, push DELETE m603, push REMOVEMEMBER m604, "
				+ "push SWITCH m605]", events.toString());
		// A push removing oneself from the joined 801 ends the meeting locally, as in the video
		// test.
		push(304, "voiceMeetingNo", "801", VOIP);
		assertFalse(meetings.exitMeeting());
	}

	/** Has the engine hand over a meeting push (general event 8, state 1). */
	private void push(int var, String noTag, String no, String who) {
		// For var 304, voiceMeetingNo, 802 and 1002 this builds <Response
		// var="304"><voiceMeetingNo>802</voiceMeetingNo><who>1002</who></Response>; a null who
		// leaves out the who element.
		String xml = "<Response var=\"" + var + "\"><" + noTag + ">" + no + "</" + noTag + ">"
				+ (who == null ? "" : "<who>" + who + "</who>") + "</Response>";
		ECControlManager.sInstance.eventCallBack(8, null, xml.getBytes(), 1);
	}

	private void loginForMeetings() {
		ECInitialize init = loginParams();
		// Setting L as the meeting listener at login is how the pushes reach it.
		init.setOnMeetingListener(l);
		login(init);
		meetings = ECDeviceControl.getInstance().getECMeetingManager();
	}

	private static ECCreateMeetingParams params(String name, String pwd, boolean autoJoin) {
		// The name doubles as the keyword, which the meeting listing filters on.
		return new ECCreateMeetingParams.Builder().setAppId(APP).setMeetingName(name).setKeywords(name)
				.setMeetingPwd(pwd).setAutoJoin(autoJoin).build();
	}

	private static <T> String str(List<T> items, Function<T, String> f) {
		// Joins the rendered items with commas; a null list becomes the text null and an empty one
		// the empty string.
		return items == null ? "null" : items.stream().map(f).collect(Collectors.joining(","));
	}

	/** Notes in {@link #events} what reaches each meeting listener. */
	private final L l = new L();

	/**
	 * A single object implements all the meeting listener interfaces, so the same l goes to every
	 * call.
	 */
	private class L implements OnCreateOrJoinMeetingListener, OnDeleteMeetingListener, OnListAllMeetingsListener,
			OnQueryMeetingMembersListener, OnRemoveMemberFromMeetingListener, OnCreateInterphoneMeetingListener,
			OnControlMicInInterphoneListener, OnReleaseMicInInterphoneListener, OnSelfVideoFrameChangedListener,
			OnInviteMembersJoinToVoiceMeetingListener, OnSetMemberEnableSpeakListener, OnMeetingListener,
			OnRequestMemberVideoInVideoMeetingListener, OnCancelRequestMemberVideoInVideoMeetingListener {
		/**
		 * Joins the parts with spaces; a null part appears as null, as in meeting 175486 null.
		 */
		private void add(String... parts) {
			events.add(String.join(" ", parts));
		}

		public void onCreateOrJoinMeeting(ECError e, String no) {
			// One callback serves both create and join; an errorMsg of Request 200 /OK is recorded
			// as joined and anything else as meeting.
			add("Request 200 /OK".equals(e.errorMsg) ? "joined" : "meeting", e.errorCode, no);
		}

		public void onDismissMeeting(ECError e, String no) {
			add("dismiss", e.errorCode, no);
		}

		public void onListAllVoiceMeetings(ECError e, List<ECVoiceMeeting> list) {
			add("voice list", e.errorCode, str(list, m -> m.roomNo + ":" + m.roomName + ":" + m.creator));
		}

		public void onListAllVideoMeetings(ECError e, List<ECVideoMeeting> list) {
			add("video list", e.errorCode, str(list, m -> m.conferenceId + ":" + m.conferenceName));
		}

		public void onQueryVoiceMeetingMembers(ECError e, List<ECVoiceMeetingMember> list) {
			add("voice members", e.errorCode, str(list, m -> m.number + ":" + m.speak));
		}

		public void onQueryVideoMeetingMembers(ECError e, List<ECVideoMeetingMember> list) {
			add("video members", e.errorCode, str(list, m -> m.number));
		}

		public void onQueryInterphoneMeetingMembers(ECError e, List<ECInterphoneMeetingMember> list) {
			add("interphone members", e.errorCode, str(list, m -> m.voipId + ":" + m.mic));
		}

		public void onRemoveMemberFromMeeting(ECError e, String member) {
			add("remove", e.errorCode, member);
		}

		public void OnCreateInterphoneMeeting(ECError e, String no) {
			add("interphone", e.errorCode, no);
		}

		public void onControlMicState(ECError e, String who) {
			add("mic", e.errorCode, who);
		}

		public void onReleaseMicState(ECError e) {
			add("release", e.errorCode);
		}

		public void onPublishSelfVideoFrameResult(ECError e) {
			add("publish", e.errorCode);
		}

		public void onCancelPublishSelfVideoFrameResult(ECError e) {
			add("unpublish", e.errorCode);
		}

		public void onInviteMembersJoinToChatroom(ECError e, String no) {
			add("invite", e.errorCode, no);
		}

		public void OnSetMemberEnableSpeakResult(ECError e, String member) {
			add("speak", e.errorCode, member);
		}

		public void onReceiveVoiceMeetingMsg(ECVoiceMeetingMsg msg) {
			add("push", msg.getMsgType().name(), msg.getVoiceMeetingNo());
		}

		public void onReceiveVideoMeetingMsg(ECVideoMeetingMsg msg) {
			add("push", msg.getMsgType().name(), msg.getVideoMeetingNo());
		}

		public void onReceiveInterphoneMeetingMsg(ECInterphoneMeetingMsg msg) {
			add("push", msg.getMsgType().name(), msg.getInterphoneMeetingNo());
		}

		public void onVideoRatioChanged(String member, int width, int height) {
			add("ratio", member, width + "x" + height);
		}

		public void onRequestMemberVideoResultFailed(int error, String no, String member) {
			add("request failed", String.valueOf(error), no, member);
		}

		public void onCancelRequestMemberVideoFalied(int error, String no, String member) {
			add("cancel failed", String.valueOf(error), no, member);
		}
	}
}
