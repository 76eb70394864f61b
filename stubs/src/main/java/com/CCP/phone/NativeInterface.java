// A stand-in for the native engine (JNI), which cannot be had here: no signalling and no media.
// It keeps what the SDK sets and reports the events a connected engine would send.
package com.CCP.phone;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The engine's entry points, all static; only those the SDK calls. Events go to the object and
 * method given to setCallBackParams, called as method(int alertID, String id, byte[] blob, int
 * state) on the thread "NativeInterface-events", one at a time in the order they were raised, each
 * EVENT_DELAY_MS after the one before (like a network round trip; it also lets a caller store the
 * id it was given before the event about it arrives). Call and message ids are decimal numbers,
 * unique in the process. Methods the SDK only needs to succeed return 0.
 */
public class NativeInterface {

	private static final int EVENT_CONNECT = 1;
	private static final int EVENT_CALL = 3;
	private static final int EVENT_MESSAGE_REPORT = 7;
	private static final int EVENT_RECORD_CALL_VOICE = 11;
	private static final int EVENT_LOGOUT = 19;
	private static final int CALL_STATE_FAILED = 0x01;
	private static final int CALL_STATE_ALERTING = 0x03;
	private static final int CALL_STATE_ANSWERED = 0x04;
	private static final int CALL_STATE_RELEASED = 0x07;
	private static final int CALL_STATE_PROCEEDING = 0x0a;
	/** Send report status of a delivered message. */
	private static final int MESSAGE_DELIVERED = 175100;
	/** Failure reason of a call whose callee is the caller. */
	private static final int CALLER_SAME_CALLED = 175704;
	/** The SDK's network type code of Wi-Fi. */
	private static final int NETWORK_WIFI = 2;
	private static final long EVENT_DELAY_MS = 100;
	/** Bytes a second counted each way in a call's statistic; no media flows here. */
	private static final long NOMINAL_BYTES_PER_SECOND = 2000;
	private static final int SNAPSHOT_WIDTH = 176;
	private static final int SNAPSHOT_HEIGHT = 144;

	/** A call placed or accepted and not yet ended. */
	private static final class Call {
		/** 0 voice, 1 video, -1 not known (an incoming call, which the host reported). */
		final int mediaType;
		final long start = System.currentTimeMillis();

		Call(int mediaType) {
			this.mediaType = mediaType;
		}
	}

	private static final ExecutorService sEvents = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "NativeInterface-events");
		thread.setDaemon(true);
		return thread;
	});
	private static final AtomicLong sIds = new AtomicLong(System.currentTimeMillis());
	private static final Map<String, Call> sCalls = new HashMap<>();
	/** Call id -> file of a call recording in progress. */
	private static final Map<String, String> sRecordings = new HashMap<>();
	private static final Map<Integer, String> sUserData = new HashMap<>();
	private static final Map<Integer, Boolean> sCodecs = new HashMap<>();
	private static final Map<Integer, Boolean> sAudioEnabled = new HashMap<>();
	private static final Map<Integer, Integer> sAudioModes = new HashMap<>();
	private static Object sCallBackObj;
	private static Method sCallBackMethod;
	private static String sCurrentCall;
	/** The account registered by connectToCCPWithXML. */
	private static String sAccount;
	private static boolean sConnected;
	private static boolean sMute;
	private static boolean sLoudSpeaker;
	private static int sNetworkType;

	private NativeInterface() {
	}

	/** Loads the engine; there is nothing to load here. */
	public static void init() {
	}

	/**
	 * Registers the receiver of events: the public method of that name on obj taking
	 * (int, String, byte[], int); the JNI signature is only checked for that shape.
	 */
	public static synchronized void setCallBackParams(Object obj, String method, String signature) {
		try {
			sCallBackMethod = obj.getClass().getMethod(method, int.class, String.class, byte[].class, int.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("no callback " + method + signature, e);
		}
		sCallBackObj = obj;
	}

	private static void report(int alertID, String id, byte[] blob, int state) {
		sEvents.execute(() -> {
			try {
				Thread.sleep(EVENT_DELAY_MS);
				Object obj;
				Method method;
				synchronized (NativeInterface.class) {
					obj = sCallBackObj;
					method = sCallBackMethod;
				}
				if (method != null) {
					method.invoke(obj, alertID, id, blob, state);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	private static String nextId() {
		return String.valueOf(sIds.incrementAndGet());
	}

	public static int initialize() {
		return 0;
	}

	/** Ends calls and connection and drops the event receiver; pending events are then dropped. */
	public static synchronized void unInitialize() {
		sConnected = false;
		sCalls.clear();
		sRecordings.clear();
		sCallBackObj = null;
		sCallBackMethod = null;
	}

	/**
	 * Registers: returns 0, then reports event 1 with state 0 (connected); without an address to
	 * register with, an account or its password, it refuses with -1.
	 */
	public static synchronized int connectToCCPWithXML(String regXml, String sid, String pwd, String control) {
		if (isEmpty(regXml) || isEmpty(sid) || isEmpty(pwd)) {
			return -1;
		}
		sConnected = true;
		sAccount = sid;
		report(EVENT_CONNECT, null, null, 0);
		return 0;
	}

	/** Logs out: reports event 19. */
	public static synchronized void disConnectToCCP() {
		sConnected = false;
		report(EVENT_LOGOUT, null, null, 0);
	}

	/** 0 (online) while connected, 1 (offline) otherwise. */
	public static synchronized int checkUserOnline(String account) {
		return sConnected ? 0 : 1;
	}

	/** Split on '#' and '=' by the SDK: both voice and video are supported. */
	public static String getVersion() {
		return "stand-in#voice=true#video=true#";
	}

	/**
	 * Dials: returns the new call id, then reports proceeding, alerting and answered for it; a call
	 * to the registered account itself fails instead (call event 0x01, blob the reason 175704).
	 */
	public static synchronized String makeCall(int callType, String callee) {
		String callid = nextId();
		if (callee.equals(sAccount)) {
			report(EVENT_CALL, callid, String.valueOf(CALLER_SAME_CALLED).getBytes(), CALL_STATE_FAILED);
			return callid;
		}
		sCalls.put(callid, new Call(callType));
		sCurrentCall = callid;
		report(EVENT_CALL, callid, null, CALL_STATE_PROCEEDING);
		report(EVENT_CALL, callid, null, CALL_STATE_ALERTING);
		report(EVENT_CALL, callid, null, CALL_STATE_ANSWERED);
		return callid;
	}

	/** Answers an incoming call: reports answered. */
	public static synchronized void acceptCall(String callid) {
		sCalls.put(callid, new Call(-1));
		sCurrentCall = callid;
		report(EVENT_CALL, callid, null, CALL_STATE_ANSWERED);
	}

	/** Hangs up: reports released. */
	public static synchronized void releaseCall(String callid, int reason) {
		endCall(callid);
	}

	/** Declines an incoming call: reports released. */
	public static synchronized void rejectCall(String callid, int reason) {
		endCall(callid);
	}

	private static void endCall(String callid) {
		sCalls.remove(callid);
		report(EVENT_CALL, callid, null, CALL_STATE_RELEASED);
	}

	/** The last call placed or accepted, while it lasts; null otherwise. */
	public static synchronized String getCurrentCall() {
		return sCalls.containsKey(sCurrentCall) ? sCurrentCall : null;
	}

	/** 0 voice, 1 video; -1 for a call not placed here or ended. */
	public static synchronized int getCallMeidaType(String callid) {
		Call call = sCalls.get(callid);
		return call == null ? -1 : call.mediaType;
	}

	/** Sends a text: returns the new message id, then reports its delivery (event 7, blob = userData). */
	public static String sendTextMessage(String to, String text, String userData) {
		String msgId = nextId();
		report(EVENT_MESSAGE_REPORT, msgId, userData == null ? null : userData.getBytes(), MESSAGE_DELIVERED);
		return msgId;
	}

	public static synchronized int startRecordVoice(String callid, String file) {
		sRecordings.put(callid, file);
		return 0;
	}

	/** Ends a call recording: reports event 11 with state 0 and the file name as blob. */
	public static synchronized int stopRecordVoice(String callid) {
		String file = sRecordings.remove(callid);
		if (file != null) {
			report(EVENT_RECORD_CALL_VOICE, callid, file.getBytes(), 0);
		}
		return 0;
	}

	/**
	 * "duration=<s>;txBytes=<n>;rxBytes=<n>;sendWifi=<n>;recvWifi=<n>;" for a call that lasts, the
	 * bytes counted at a nominal rate (on Wi-Fi the Wi-Fi counts equal them); null otherwise.
	 */
	public static synchronized String getNetworkStatistic(String callid) {
		Call call = sCalls.get(callid);
		if (call == null) {
			return null;
		}
		long seconds = (System.currentTimeMillis() - call.start) / 1000;
		long bytes = seconds * NOMINAL_BYTES_PER_SECOND;
		long wifi = sNetworkType == NETWORK_WIFI ? bytes : 0;
		return "duration=" + seconds + ";txBytes=" + bytes + ";rxBytes=" + bytes + ";sendWifi=" + wifi
				+ ";recvWifi=" + wifi + ";";
	}

	public static synchronized VideoSnapshot getLocalVideoSnapshot(String callid) {
		return snapshot(callid);
	}

	public static synchronized VideoSnapshot getRemoteVideoSnapshot(String callid) {
		return snapshot(callid);
	}

	/** An all-zero frame for a video call that lasts; null otherwise. */
	private static VideoSnapshot snapshot(String callid) {
		Call call = sCalls.get(callid);
		if (call == null || call.mediaType != 1) {
			return null;
		}
		return new VideoSnapshot(new byte[SNAPSHOT_WIDTH * SNAPSHOT_HEIGHT * 3 / 2], SNAPSHOT_WIDTH, SNAPSHOT_HEIGHT);
	}

	public static CameraInfo[] getCameraInfo() {
		return new CameraInfo[] { new CameraInfo(0, "back"), new CameraInfo(1, "front") };
	}

	// Settings that are kept and given back.

	public static synchronized int setMute(boolean on) {
		sMute = on;
		return 0;
	}

	public static synchronized boolean getMuteStatus() {
		return sMute;
	}

	public static synchronized int enableLoudsSpeaker(boolean on) {
		sLoudSpeaker = on;
		return 0;
	}

	public static synchronized boolean getLoudsSpeakerStatus() {
		return sLoudSpeaker;
	}

	public static synchronized int setAudioConfig(int type, boolean enabled, int mode) {
		sAudioEnabled.put(type, enabled);
		sAudioModes.put(type, mode);
		return 0;
	}

	public static synchronized boolean getAudioConfig(int type) {
		return sAudioEnabled.getOrDefault(type, false);
	}

	/** The mode last set for the type; 0 (unchanged) before. */
	public static synchronized int getAudioConfigMode(int type) {
		return sAudioModes.getOrDefault(type, 0);
	}

	public static synchronized void setCodecEnabled(int codec, boolean enabled) {
		sCodecs.put(codec, enabled);
	}

	/** Every codec is on until it is turned off. */
	public static synchronized boolean getCodecEnabled(int codec) {
		return sCodecs.getOrDefault(codec, true);
	}

	public static synchronized int setUserData(int slot, String data) {
		sUserData.put(slot, data);
		return 0;
	}

	public static synchronized String getUserData(int slot) {
		return sUserData.get(slot);
	}

	/** Kept for the Wi-Fi counts of getNetworkStatistic. */
	/** A registered engine asked to reconnect on a new network registers again: event 1, state 0. */
	public static synchronized void setNetworkType(int type, boolean connected, boolean reconnect) {
		sNetworkType = type;
		if (sConnected && connected && reconnect) {
			report(EVENT_CONNECT, null, null, 0);
		}
	}

	private static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	// Commands with nothing to do without media or a network.

	public static void setAudioContext(Context context) {
	}

	public static void setTraceFlag(boolean on) {
	}

	public static void setLogLevel(int level) {
	}

	public static void setDtxEnabled(boolean on) {
	}

	public static void SetNetworkGroupId(String groupId) {
	}

	public static int SetFirewallPolicy(int policy) {
		return 0;
	}

	public static int sendDTMF(String callid, char dtmf) {
		return 0;
	}

	public static int pauseCall(String callid) {
		return 0;
	}

	public static int updateCallMedia(String callid, int mediaType) {
		return 0;
	}

	public static int answerCallMediaUpdate(String callid, int confirm) {
		return 0;
	}

	public static void UNInitAudioDevice() {
	}

	public static int setVideoView(Object remoteView, Object localView) {
		return 0;
	}

	public static void selectCamera(int cameraIndex, int capabilityIndex, int fps, int rotate, boolean force) {
	}

	public static void setVideoBitRates(int rate) {
	}

	public static int SetShieldMosaic(boolean on) {
		return 0;
	}

	public static void SetVideoConferenceAddr(String ip) {
	}

	public static int requestMemberVideo(String sipNo, String sipPwd, String pwd, View view, int port,
			HashMap<String, Object> params) {
		return 0;
	}

	public static int stopMemberVideo(String sipNo, String sipPwd, String pwd, HashMap<String, Object> params) {
		return 0;
	}

	public static int resetVideoConfWindow(String sipNo, View view) {
		return 0;
	}

	public static int setProcessOriginalDataEnabled(String callid, boolean enabled) {
		return 0;
	}

	public static int setProcessDataEnabled(String callid, boolean enabled) {
		return 0;
	}

	public static int startRtpDump(String callid, int mediaType, String path, int direction) {
		return 0;
	}

	public static int stopRtpDump(String callid, int mediaType, int direction) {
		return 0;
	}

	public static int setSrtpEnabled(boolean tls, boolean srtp, boolean userMode, int cryptType, String key) {
		return 0;
	}

	public static void setNackEnabled(boolean audio, boolean video) {
	}
}
