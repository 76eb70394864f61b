/*
 * Tests the chat manager through its public calls while standing in for the native engine: each
 * test first logs in through loginWithChat, which sets chat and records every received message or
 * notice in received and its name in events. The engine side is faked by calling
 * ECControlManager.sInstance.eventCallBack directly with an event code and XML, and files move
 * through the test's HTTP server. Each listener turns its callback into a short string in events,
 * such as "sent 000000 SUCCESS", and the tests block on that string with await before checking
 * results.
 */
package com.synelix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.synelix.sdk.core.ECControlManager;
import com.synelix.sdk.core.im.CCPAudioRecorder;
import com.synelix.sdk.exception.ECRecordException;
import com.synelix.sdk.im.ECFileMessageBody;
import com.synelix.sdk.im.ECMediaMessage;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.im.ECMessageBody;
import com.synelix.sdk.im.ECTextMessageBody;
import com.synelix.sdk.im.ECVoiceMessageBody;
import com.synelix.sdk.im.group.ECGroupNotice;
import com.synelix.sdk.net.ParseMatrix;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** Text, file and voice messages sent, received and downloaded. */
public class ECChatManagerTest extends SdkTestBase {

	/**
	 * A thread-safe list, because the callbacks that fill it may run on threads other than the
	 * test's while the test reads it by index.
	 */
	private final List<Object> received = new CopyOnWriteArrayList<Object>();
	/**
	 * Null until loginWithChat runs, so every test must call that first.
	 */
	private ECChatManager chat;

	/**
	 * Records "sent <errorCode> <status>", for example "sent 170001 FAILED" for a refused send;
	 * the tests wait on these exact strings.
	 */
	private final ECChatManager.OnSendMessageListener sent = new ECChatManager.OnSendMessageListener() {
		@Override
		public void onSendMessageComplete(ECError error, ECMessage message) {
			events.add("sent " + error.errorCode + " " + message.getMsgStatus());
		}
	};

	private final ECChatManager.OnRealTimeMessageListener realTime = new ECChatManager.OnRealTimeMessageListener() {
		@Override
		public void onSendRealTimeMessageComplete(ECError error, ECMessage message) {
			events.add("real-time " + error.errorCode + " " + message.getMsgId());
		}
	};

	/**
	 * Written by the download callback and read by the test thread after await, hence volatile.
	 */
	private volatile String downloadCode;
	private final ECChatManager.OnDownloadMessageListener downloaded = new ECChatManager.OnDownloadMessageListener() {
		@Override
		public void onDownloadMessageComplete(ECError error, ECMessage message) {
			downloadCode = error.errorCode;
			events.add("downloaded");
		}
	};

	/**
	 * The receive listener has to be set on the init parameters before login, so pushes that
	 * arrive afterwards are delivered and recorded.
	 */
	private void loginWithChat() {
		ECInitialize init = loginParams();
		init.setOnChatReceiveListener(new OnChatReceiveListener() {
			@Override
			public void OnReceivedMessage(ECMessage msg) {
				received.add(msg);
				events.add("received " + msg.getType());
			}

			@Override
			public void OnReceiveGroupNoticeMessage(ECGroupNotice notice) {
				received.add(notice);
				events.add("notice");
			}
		});
		login(init);
		chat = ECDevice.getECChatManager();
	}

	private static ECMessage message(ECMessage.Type type, String to, ECMessageBody body) {
		ECMessage msg = new ECMessage();
		msg.setType(type);
		msg.setTo(to);
		msg.setBody(body);
		return msg;
	}

	private File file(String name, byte[] data) throws Exception {
		File f = new File(app.getCacheDir(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	/** Has the engine push a file message (event 8, var 501) and returns it as the app receives it. */
	private ECMessage push(String type, String fields) {
		// var 501 makes PushArrivedGroupMessageParserImpl build an ECMessage with a file body;
		// since to is this account, the session becomes the sender 1002.
		String xml = "<Response var=\"501\"><msgId>m9</msgId><from>1002</from><to>" + VOIP + "</to><type>" + type
				+ "</type>" + fields + "</Response>";
		ECControlManager.sInstance.eventCallBack(8, "p1", xml.getBytes(), 1);
		await("received " + type);
		return (ECMessage) received.get(received.size() - 1);
	}

	/** Downloads the message's file (or thumbnail) into to; the result code. */
	private String download(ECMessage msg, boolean thumbnail, File to) {
		((ECFileMessageBody) msg.getBody()).setLocalUrl(to.getPath());
		// Dropping the earlier "downloaded" entry makes await wait for this download's callback,
		// so downloadCode belongs to this call.
		events.remove("downloaded");
		if (thumbnail) {
			chat.downloadThumbnailMessage(msg, downloaded);
		} else {
			chat.downloadMediaMessage(msg, downloaded);
		}
		await("downloaded");
		return downloadCode;
	}

	private String fileUrl(String name) {
		return "http://127.0.0.1:" + server.getPort() + "/files/" + name;
	}

	/** A refusal is posted to the UI thread 500 ms later. */
	private void awaitRefusal(String event) {
		// Moves the main looper's clock forward 500 ms so the delayed refusal actually runs before
		// the test waits for it.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		await(event);
	}

	@Test
	public void sendsATextThroughTheEngineAndRefusesItTooLongOrOffline() throws Exception {
		loginWithChat();
		// 2000 one-byte characters, which the send accepts; the same text with one more character
		// is refused below with 170001.
		String text = new String(new char[2000]).replace('\0', 'a');
		ECMessage msg = message(ECMessage.Type.TXT, "1002", new ECTextMessageBody(text));
		msg.setUserData("u");
		chat.sendMessage(msg, sent);
		// its report arrives, then a message goes with no listener before the UI thread runs
		Thread.sleep(500);
		chat.sendMessage(message(ECMessage.Type.TXT, "1002", new ECTextMessageBody("hi")), null);
		await("sent 000000 SUCCESS");
		// The message id is assigned during sendMessage and is all digits.
		assertTrue(msg.getMsgId().matches("\\d+"));

		// 2001 bytes of text; user data of 256 bytes
		chat.sendMessage(message(ECMessage.Type.TXT, "1002", new ECTextMessageBody(text + "a")), sent);
		awaitRefusal("sent 170001 FAILED");
		// Cleared so the second await cannot match the first refusal's entry.
		events.clear();
		msg = message(ECMessage.Type.TXT, "1002", new ECTextMessageBody("hi"));
		msg.setUserData(new String(new char[256]).replace('\0', 'u'));
		chat.sendMessage(msg, sent);
		awaitRefusal("sent 170001 FAILED");

		// the engine loses the connection
		ECControlManager.sInstance.eventCallBack(1, null, null, 175004);
		await("disconnect 175004");
		chat.sendMessage(message(ECMessage.Type.TXT, "1002", new ECTextMessageBody("hi")), sent);
		awaitRefusal("sent 170003 FAILED");
	}

	@Test
	public void receivesATextAFileMessageAndAGroupNotice() {
		loginWithChat();
		byte[] rest = "<userData>u</userData><dateCreated>20240101</dateCreated><message>hi &amp; bye</message>".getBytes();
		// Event 0 hands over a text message in two pieces, the head as a string and the rest as
		// bytes with their length; the escaped "&amp;" comes out as "&".
		ECControlManager.sInstance.eventCallBack(0, "<msgId>m1</msgId><from>1002</from><to>g7</to>", rest, rest.length);
		await("received TXT");
		ECMessage text = (ECMessage) received.get(0);
		// For a message sent to group g7 the session is the group, whereas for the image below,
		// sent to this account, it is the sender 1002.
		assertEquals("g7", text.getSessionId());
		assertEquals("1002", text.getForm());
		assertEquals("u", text.getUserData());
		assertEquals(ECMessage.Direction.RECEIVE, text.getDirection());
		assertEquals("hi & bye", ((ECTextMessageBody) text.getBody()).getMessage());

		ECMessage image = push("IMAGE", "<fileName>a.png</fileName><remoteUrl>http://h/a.png</remoteUrl>"
				+ "<thumbnailFileUrl>http://h/t.png</thumbnailFileUrl><length>5</length>");
		assertEquals("1002", image.getSessionId());
		assertEquals("m9", image.getMsgId());
		ECFileMessageBody body = (ECFileMessageBody) image.getBody();
		assertEquals("a.png", body.getFileName());
		assertEquals("http://h/t.png", body.getThumbnailFileUrl());
		assertEquals(5, body.getLength());

		byte[] notice = "<Response var=\"403\"><groupId>g7</groupId><member>1003</member><admin>1002</admin></Response>".getBytes();
		ECControlManager.sInstance.eventCallBack(8, "p2", notice, 1);
		await("notice");
		// Index 2, because the text (0) and the image (1) were received first.
		ECGroupNotice n = (ECGroupNotice) received.get(2);
		assertEquals("g7", n.groupId);
		assertEquals("1003", n.member);
		assertEquals("1002", n.admin);
		// The notice keeps its var, so 403 is read back as VAR_INVITE_JOIN_GROUP_MSG.
		assertEquals(ParseMatrix.GroupPushVar.VAR_INVITE_JOIN_GROUP_MSG, n.var);
		notice = "<Response var=\"406\"><groupId>g7</groupId></Response>".getBytes();
		// Cleared so await waits for the second notice rather than matching the first.
		events.clear();
		ECControlManager.sInstance.eventCallBack(8, "p3", notice, 1);
		await("notice");
		assertEquals(ParseMatrix.GroupPushVar.VAR_DELETE_GROUP_MSG, ((ECGroupNotice) received.get(3)).var);
	}

	@Test
	public void sendsAFileThatTheReceiverDownloadsWithItsThumbnail() throws Exception {
		loginWithChat();
		byte[] data = "picture bytes".getBytes();
		ECMessage msg = message(ECMessage.Type.IMAGE, "1002", new ECFileMessageBody(file("p.png", data).getPath()));
		chat.sendMessage(msg, sent);
		await("sent 000000 SUCCESS");
		// Sending fills in the length from the file on disk: 13 bytes for "picture bytes".
		assertEquals(data.length, ((ECFileMessageBody) msg.getBody()).getLength());

		// The uploaded file is addressed on the test server by the message id plus the file's
		// extension.
		String url = fileUrl(msg.getMsgId() + ".png");
		ECMessage in = push("IMAGE", "<remoteUrl>" + url + "</remoteUrl><thumbnailFileUrl>" + url + "</thumbnailFileUrl>");
		File local = new File(app.getCacheDir(), "in.png");
		assertEquals("000000", download(in, false, local));
		assertArrayEquals(data, Files.readAllBytes(local.toPath()));
		assertTrue(((ECFileMessageBody) in.getBody()).isDownloaded());
		File thumb = new File(app.getCacheDir(), "thumb.png");
		assertEquals("000000", download(in, true, thumb));
		assertArrayEquals(data, Files.readAllBytes(thumb.toPath()));

		// A message whose body has no remote file fails with 170011, the same code HttpManager
		// returns for a 404.
		assertEquals("170011", download(message(ECMessage.Type.FILE, "1002", new ECFileMessageBody()), false, local));
		// the server refuses the file's extension; a file that is gone fails too
		chat.sendMessage(message(ECMessage.Type.FILE, "1002", new ECFileMessageBody(file("a.b-c", data).getPath())), sent);
		await("sent 111301 FAILED");
		chat.sendMessage(message(ECMessage.Type.FILE, "1002", new ECFileMessageBody(new File(app.getCacheDir(), "gone").getPath())), sent);
		await("sent 170008 FAILED");
		// no file stays open after the uploads
		for (File fd : new File("/proc/self/fd").listFiles()) {
			// Each entry under /proc/self/fd is an open descriptor; its canonical path names the
			// file it holds open.
			assertFalse(fd.getCanonicalPath().endsWith("p.png"));
		}
		// the upload itself is refused
		server.raw("files", exchange -> {
			byte[] body = "<Response><statusCode>111302</statusCode><statusMsg>wrong upload token</statusMsg></Response>".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		chat.sendMessage(message(ECMessage.Type.FILE, "1002", new ECFileMessageBody(file("q.txt", data).getPath())), sent);
		await("sent 111302 FAILED");
	}

	@Test
	public void recordsVoiceAndSendsItWhileRecording() throws Exception {
		loginWithChat();
		File rec = new File(app.getCacheDir(), "r.amr");
		ECMessage voice = message(ECMessage.Type.VOICE, "1002", new ECVoiceMessageBody(rec.getPath()));
		try {
			chat.startVoiceRecording(voice, null);
			// External storage is not mounted yet, so the free-space check fails and recording
			// throws ECRecordException.
			fail("recorded without free space");
		} catch (ECRecordException expected) {
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		try {
			// A voice message whose body is a text body is refused with ECRecordException.
			chat.sendRealTimeMessage(message(ECMessage.Type.VOICE, "1002", new ECTextMessageBody("x")), null);
			fail("recorded into a text body");
		} catch (ECRecordException expected) {
		}
		// MediaRecorder is Robolectric's and writes nothing: the test writes what it would record
		byte[] amr = "#!AMR\nvoice".getBytes();
		chat.startVoiceRecording(voice, null);
		Files.write(rec.toPath(), amr);
		chat.stopVoiceRecording();
		assertTrue(rec.exists());
		chat.startVoiceRecording(voice, null);
		chat.cancelVoiceRecording();
		// Cancelling a recording deletes the file it was writing.
		assertFalse(rec.exists());
		chat.sendRealTimeMessage(voice, realTime);
		Files.write(rec.toPath(), amr);
		chat.cancelRealTimeMessage();
		assertFalse(rec.exists());

		chat.sendRealTimeMessage(voice, realTime);
		Files.write(rec.toPath(), amr);
		chat.stopRealTimeMessage(null);
		// the cancelled message is not reported
		await("real-time 000000 " + voice.getMsgId());
		// Only one real-time report arrives, so the cancelled message never reached the listener.
		assertEquals(1, events.stream().filter(e -> e.startsWith("real-time")).count());
		ECMessage in = push("VOICE", "<remoteUrl>" + fileUrl(voice.getMsgId() + ".amr") + "</remoteUrl><chunk>true</chunk>");
		// Because the type is VOICE, the parser copies the file body's fields into an
		// ECVoiceMessageBody.
		assertTrue(in.getBody() instanceof ECVoiceMessageBody);
		// the upload goes on after the stop: until it ends the server answers 404 (170011)
		File local = new File(app.getCacheDir(), "in.amr");
		String code = download(in, false, local);
		// Retries for up to 10 seconds while the code stays 170011.
		for (long end = System.currentTimeMillis() + 10000; "170011".equals(code) && System.currentTimeMillis() < end;) {
			code = download(in, false, local);
		}
		assertEquals("000000", code);
		// The downloaded file holds the recorded bytes followed by CCPAudioRecorder.AMR_STOP,
		// which is appended when the recording stops.
		byte[] expected = Arrays.copyOf(amr, amr.length + CCPAudioRecorder.AMR_STOP.length);
		System.arraycopy(CCPAudioRecorder.AMR_STOP, 0, expected, amr.length, CCPAudioRecorder.AMR_STOP.length);
		assertArrayEquals(expected, Files.readAllBytes(local.toPath()));
	}

	@Test
	public void reportsARealTimeMessageWhoseUploadSlotTheServerRefuses() throws Exception {
		loginWithChat();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// no receiver
		ECMessage voice = message(ECMessage.Type.VOICE, "", new ECVoiceMessageBody(new File(app.getCacheDir(), "r.amr").getPath()));
		chat.sendRealTimeMessage(voice, realTime);
		chat.stopRealTimeMessage(null);
		await("real-time 111300 " + voice.getMsgId());
	}

	@Test
	public void playsAVoiceMessageToItsEndOrStopsIt() throws Exception {
		loginWithChat();
		File voice = file("v.amr", "#!AMR\nvoice".getBytes());
		// Registers a 1000 ms clip for this path with no preparation delay, so playback ends one
		// second after it starts.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ECMediaMessage msg = new ECMediaMessage();
		msg.setBody(new ECVoiceMessageBody(voice.getPath()));
		ECChatManager.OnPlayCompletionListener played = new ECChatManager.OnPlayCompletionListener() {
			@Override
			public void onPlayComplete() {
				events.add("played");
			}
		};
		chat.playVoiceMessage(msg, played);
		chat.stopPlayVoiceMessage();
		// Two seconds is more than the clip's length, so onPlayComplete would have fired by now
		// had stopPlayVoiceMessage not cut the playback short.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(events.contains("played"));
		chat.playVoiceMessage(msg, played);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		await("played");
	}
}
