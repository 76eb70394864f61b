package com.synelix.sdk;

import com.synelix.sdk.core.ECCreateMeetingParams;
import com.synelix.sdk.core.ECDeviceControl;
import com.synelix.sdk.core.ECMeetingManager;
import com.synelix.sdk.core.meeting.listener.OnCreateOrJoinMeetingListener;
import com.synelix.sdk.core.voip.listener.OnVoipListener;
import com.synelix.sdk.im.ECFileMessageBody;
import com.synelix.sdk.im.ECGroup;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.im.ECMessageBody;
import com.synelix.sdk.im.ECTextMessageBody;
import com.synelix.sdk.im.group.ECGroupNotice;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * The example (not part of the test suite; the README says how to run it): an app's part under
 * Robolectric. With the server stand-in started on this machine, it initialises the SDK, logs in,
 * uses each manager once and prints what reaches its listeners.
 */
public class SdkExample extends SdkTestBase {

	/** Prints what a listener received and notes the event for the next step to wait on. */
	private void print(String event, Object detail) {
		// The event is also noted so that await() can wait on it.
		System.out.println("example: " + event + " " + detail);
		events.add(event);
	}

	private static ECMessage message(ECMessage.Type type, ECMessageBody body) {
		ECMessage message = new ECMessage();
		message.setType(type);
		message.setTo("1002");
		message.setBody(body);
		return message;
	}

	@Test
	public void run() throws Exception {
		ECInitialize init = loginParams();
		init.setOnChatReceiveListener(new OnChatReceiveListener() {
			@Override
			public void OnReceivedMessage(ECMessage msg) {
				print("received", msg);
			}

			@Override
			public void OnReceiveGroupNoticeMessage(ECGroupNotice notice) {
				print("group notice", notice);
			}
		});
		init.setOnECVoipListener(new OnVoipListener() {
			@Override
			public void onCallEvents(VoipCall call) {
				// The key is "call " plus the state, which the awaits below match.
				print("call " + call.getEcCallState(), call);
			}

			@Override
			public void onSwitchCallMediaTypeRequest(String callid, ECDevice.CallType type) {
			}

			@Override
			public void onSwitchCallMediaTypeResponse(String callid, ECDevice.CallType type) {
			}

			@Override
			public void onCallVideoRatioChanged(String callid, int width, int height) {
			}

			@Override
			public void onDtmfReceived(String callid, char dtmf) {
			}

			@Override
			public void onCallMediaInitFailed(String callid, int reason) {
			}

			@Override
			public void onFirewallPolicyEnabled() {
			}
		});
		login(init);
		// isOnline() is reached through an empty anonymous subclass of ECDevice.
		print("online", new ECDevice() {
		}.isOnline());

		// a call, with one of its settings
		ECVoipCallManager calls = ECDevice.getECVoipCallManager();
		String callId = calls.makeCall(ECDevice.CallType.VOICE, "1002");
		await("call ECallAnswered");
		ECDevice.getECVoipSetManager().setMute(true);
		print("muted", ECDevice.getECVoipSetManager().getMuteStatus());
		calls.releaseCall(callId);
		await("call ECallReleased");

		// a text and a file message
		ECChatManager chat = ECDevice.getECChatManager();
		// One listener serves both sends; type and code in the key let each await match its own
		// message.
		ECChatManager.OnSendMessageListener sent = (error, msg) -> print("sent " + msg.getType() + " " + error.errorCode, msg);
		chat.sendMessage(message(ECMessage.Type.TXT, new ECTextMessageBody("hello")), sent);
		await("sent TXT 000000");
		File photo = new File(app.getCacheDir(), "photo.jpg");
		// Three bytes suffice; the file only has to exist for the image send.
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		chat.sendMessage(message(ECMessage.Type.IMAGE, new ECFileMessageBody(photo.getPath())), sent);
		await("sent IMAGE 000000");

		// a group, created and listed
		ECGroupManager groups = ECDevice.getECGroupManager();
		ECGroup group = new ECGroup();
		group.setName("friends");
		groups.createGroup(group, (error, created) -> print("group created " + error.errorCode, created.getGroupId()));
		await("group created 000000");
		groups.getAllPublicGroups(null, (error, list) -> print("public groups " + error.errorCode, list.size()));
		await("public groups 000000");

		// a voice meeting, created and joined (a new dial waits 2 s after the last one)
		Thread.sleep(2000);
		ECMeetingManager meetings = ECDeviceControl.getInstance().getECMeetingManager();
		meetings.createMultMeetingByType(new ECCreateMeetingParams.Builder().setAppId("app1").setMeetingName("team")
				.setAutoJoin(true).build(), ECMultMeetingType.ECMeetingVoice, new OnCreateOrJoinMeetingListener() {
					// With auto-join the listener is called twice, first for the creation and then
					// for the join; this flag tells the calls apart.
					private boolean created;

					@Override
					public void onCreateOrJoinMeeting(ECError error, String meetingNumber) {
						print((created ? "meeting joined " : "meeting created ") + error.errorCode, meetingNumber);
						created = true;
					}
				});
		await("meeting joined 000000");
		print("left the meeting", meetings.exitMeeting());
		// Logging out comes last, after every manager has been used.
		ECDevice.logout(() -> print("logged out", ""));
		await("logged out");
	}
}
