/*
 * Connects the native call engine to the SDK's listeners. eventCallBack receives each numbered
 * native event with a string, a byte blob and an integer. Call-state events go through
 * handlerVoipEvent, which updates shared state and posts messages to UICallBackHandler; that
 * handler dispatches on what and arg1 to the VoIP, recording and meeting callbacks. Outgoing
 * actions (making calls, joining meetings, accepting, rejecting, releasing) call NativeInterface
 * and set runningType, and any value other than RunningType_None makes new calls and meetings fail
 * as busy. keepingCall, ccpCallingID, the callid lists, mOriginalConferenceNo and makeCallType are
 * shared by caller threads, native callbacks and the handler, and onCallReleased resets them.
 * Pushed chat, group-notice and meeting XML arrives in general events and is parsed and posted to
 * the UI thread.
 */
package com.synelix.sdk.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import com.CCP.phone.NativeInterface;
import com.synelix.sdk.CloopenReason;
import com.synelix.sdk.ECDevice;
import com.synelix.sdk.ECDevice.CallType;
import com.synelix.sdk.ECDevice.Reason;
import com.synelix.sdk.ECDevice.RunningType;
import com.synelix.sdk.ECError;
import com.synelix.sdk.ECMultMeetingType;
import com.synelix.sdk.ECallDirect;
import com.synelix.sdk.OnChatReceiveListener;
import com.synelix.sdk.VoipCall;
import com.synelix.sdk.core.interphone.ECInterphoneMeetingMsg;
import com.synelix.sdk.core.media.MediaManager;
import com.synelix.sdk.core.media.MediaManager.SoundPlaybackListener;
import com.synelix.sdk.core.meeting.interphone.listener.OnControlMicInInterphoneListener;
import com.synelix.sdk.core.meeting.interphone.listener.OnCreateInterphoneMeetingListener;
import com.synelix.sdk.core.meeting.interphone.listener.OnReleaseMicInInterphoneListener;
import com.synelix.sdk.core.meeting.listener.OnCreateOrJoinMeetingListener;
import com.synelix.sdk.core.meeting.video.listener.OnCancelRequestMemberVideoInVideoMeetingListener;
import com.synelix.sdk.core.meeting.video.listener.OnRequestMemberVideoInVideoMeetingListener;
import com.synelix.sdk.core.model.CallBackEntity;
import com.synelix.sdk.core.model.VoipCallUserInfo;
import com.synelix.sdk.core.setup.UserAgentConfig;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingDeleteMsg;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingMsg;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingRemoveMemberMsg;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingDeleteMsg;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingMsg;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingRemoveMemberMsg;
import com.synelix.sdk.core.voip.listener.OnProcessOriginalAudioDataListener;
import com.synelix.sdk.core.voip.listener.OnVoipListener;
import com.synelix.sdk.core.voip.listener.OnVoipMakeCallBackListener;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.exception.CCPException;
import com.synelix.sdk.exception.CCPHttpException;
import com.synelix.sdk.exception.CCPRecordException;
import com.synelix.sdk.exception.CCPXmlParserException;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.im.ECMessage.Direction;
import com.synelix.sdk.im.ECMessage.MessageStatus;
import com.synelix.sdk.im.ECMessage.Type;
import com.synelix.sdk.im.group.ECGroupNotice;
import com.synelix.sdk.net.ApiParser;
import com.synelix.sdk.net.AsyncECRequestRunner;
import com.synelix.sdk.net.InnerRequestListener;
import com.synelix.sdk.net.ParseMatrix;
import com.synelix.sdk.net.innerparse.PushArrivedGroupMessageParserImpl;
import com.synelix.sdk.net.innerparse.PushTextArrivedMessageParserImpl;
import com.synelix.sdk.platformtools.Base64;
import com.synelix.sdk.platformtools.ConferenceUtils;
import com.synelix.sdk.platformtools.Cryptos;
import com.synelix.sdk.platformtools.ECHandlerHelper;
import com.synelix.sdk.platformtools.ECSDKUtils;
import com.synelix.sdk.platformtools.VoiceUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.LinkedList;

public class NativeCallBackHandler {
	/**
	 * Volatile so that the double-checked locking in getInstance sees a fully built instance.
	 * release sets it back to null, so the next getInstance builds a fresh handler.
	 */
	private volatile static NativeCallBackHandler sInstance = null;
	private static final String TAG = "ECSDK.CallBack";
	/**
	 * Alert IDs passed as the first argument of eventCallBack. An ID that has no case there is
	 * forwarded to callbackEvent, which handles EVENT_MESSAGE_REPORT and EVENT_RECORD_CALL_VOICE.
	 */
	private static final int EVENT_MESSAGE = 0;
	public static final int EVENT_CONNECT = 1;
	private static final int EVENT_MESSAGE_REPORT = 7; // 消息发送状态回调
	private static final int EVENT_GENERAL = 8;
	// 收到此回调可以直接停止VoIP 和 Other service
	private static final int EVENT_LOGOUT = 19;

	/**
	 * For EVENT_CALL, pBuffer is the callid, pBlob is the state's parameter and iLength is one of
	 * the CALL_STATE_* codes below.
	 */
	private static final int EVENT_CALL = 3;
	/**
	 * For EVENT_DTMF_RECEIVED, iLength carries the character code of the received tone.
	 */
	private static final int EVENT_DTMF_RECEIVED = 4;
	private static final int EVENT_STATE_CALL_VIDEO_RATIO = 18;

	// 呼叫转移状态
	private static final int EVENT_TRANSFER_STATE_STATE_SUCCESS = 13;

	private static final int EVENT_RECORD_CALL_VOICE = 11;

	// 数据流进行回调
	private static final int EVENT_AUDIO_DATA_PROCESS = 12;

	// 对原始音频数据进行处理回调通知
	private static final int EVENT_ORIGINAL_AUDIO_DATA_PROCESS = 14;

	// 触发是否启用srtp监听
	private static final int EVENT_ENABLE_SRTP = 16;

	// 请求视频结果回调
	private static final int EVENT_REQUEST_VIDEO_RESULT = 15;
	// 记录请求视频的参数
	private final HashMap<String, Object> multiViewHashMap = new HashMap<String, Object>();
	// 停止请求视图的监听
	private static final int EVENT_STOP_VIDEO_RESPONSE = 17;
	/**
	 * Call-state codes carried in iLength of an EVENT_CALL. CALL_STATE_CALL_VIDEO is an incoming
	 * video call and shares the incoming branch of handlerVoipEvent.
	 */
	private static final int CALL_STATE_MAKE_CALL_FAILED = 0x01;
	private static final int CALL_STATE_CALL_INCOMING = 0x02;
	private static final int CALL_STATE_CALL_ALERTING = 0x03;
	private static final int CALL_STATE_CALL_ANSWERED = 0x04;
	private static final int CALL_STATE_CALL_PAUSED = 0x05;
	private static final int CALL_STATE_CALL_REMOTE_PAUSED = 0x06;
	private static final int CALL_STATE_CALL_RELEASED = 0x07;
	private static final int CALL_STATE_CALL_TRANSFERRED = 0x08;
	private static final int CALL_STATE_CALL_VIDEO = 0x09;

	private static final int CALL_STATE_CALL_PROCEEDING = 0x0a;
	private static final int CALL_STATE_CALL_VIDEO_UPDATE_REQUEST = 0x0b;
	private static final int CALL_STATE_CALL_VIDEO_UPDATE_RESPONSE = 12;
	/**
	 * Sub-types of EVENT_GENERAL, passed in iLength and switched on in onGeneralEvent.
	 */
	private static final int GENERAL_EVENT_STATE_EARLYMEDIA = 0;
	private static final int GENERAL_EVENT_STATE_MESSAGE_COMMAND = 1;
	private static final int GENERAL_EVENT_STATE_REMOTE_VIDEO_RATIO = 2;

	// 音视频设备初始化失败通知
	private static final int GENERAL_EVENT_STATE_MEDIA_INIT_FAILED = 3;

	// 音频数据发送失败
	private static final int GENERAL_EVENT_STATE_AUDIOD_ESTINATION = 4;

	// 视频设备无效设备通知事件
	private static final int GENERAL_EVENT_STATE_VIDEOD_ESTINATION = 5;

	private Context mContext;
	/**
	 * Current mode of the SDK. RunningType_None means idle. Dialing, incoming calls and meeting
	 * creation or joining are all refused as busy while it holds any other value.
	 */
	private ECDevice.RunningType runningType = RunningType.RunningType_None;
	/**
	 * Callids of calls this handler owns. Each list is guarded by synchronizing on itself.
	 * onIncomingCallReceived adds an incoming callid only while its list is empty, so that list
	 * holds at most one entry. onCallReleased tears a call down only when its callid is found
	 * here.
	 */
	private final LinkedList<String> incomingCallIDArray = new LinkedList<String>();
	private final LinkedList<String> outgoingCallIDArray = new LinkedList<String>();
	private TelephonyManager mTelephonyManager;
	private boolean isAutoJoin = true;// 主叫方是否自动加入

	private OnVoipListener.OnCallProcessDataListener onCallProcessDataListener;
	/**
	 * Receives connect, disconnect, logout and message-send-report events. It is fixed at
	 * construction.
	 */
	private final InnerOnServerConnectListener mListener;
	private final PushArrivedGroupMessageParserImpl mPushVarOrMediaMessageParserImpl;
	private final PushTextArrivedMessageParserImpl mPushTextMessageImpl;
	private UICallBackHandler uiCallBackHandler;
	/**
	 * Set when a call alerts or is answered, and cleared on release, failure or reject. While it
	 * is set, makeCallByRunningType returns the current call instead of dialing, and incoming
	 * calls are not announced.
	 */
	private volatile boolean keepingCall = false;
	/**
	 * Conference number of the meeting being joined. It is put under the confNo key of meeting
	 * results and compared with the number in pushed delete and remove-member messages.
	 */
	private String mOriginalConferenceNo;

	private MediaManager mMediaManager;
	/**
	 * Static flag set when an incoming call is announced and cleared on its release or failure.
	 * handleVoIPCallback uses it to decide whether events are reported as incoming or outgoing.
	 */
	private static boolean isIncomingCall = false;
	private PendingIntent incomingIntent;

	public ECDevice.CallType getMakeCallType() {
		return makeCallType;
	}

	/**
	 * 呼叫命令队列处理
	 */
	CallCommandHandler callCommandHandler;
	/**
	 * Callid of the call in progress, as returned by native dialing or set for an incoming call.
	 * It is released by exitMeeting and passed with original audio data.
	 */
	private String ccpCallingID;
	// 会议密码
	private String confpwd = "";
	// 设置固定参数便于解析，真实号码，昵称，会议密码
	private static String selfPhone = "";
	private static String selfName = "";
	// 大视频SurfaceView
	private SurfaceView remoteView;
	// 小视频SurfaceView
	private SurfaceView localView;

	public interface InnerOnServerConnectListener {
		void onConnect();

		void onDisconnectError(int error);

		void onLogout();

		void onMessageSendReport(String messageId, String content, int status);
	}

	/**
	 * Runs SDK callbacks on the thread of its looper. what selects the target: 1 voice meeting, 2
	 * interphone, 4 video meeting, 5 VoIP, 6 recording. arg1 carries the event code.
	 */
	public class UICallBackHandler extends Handler {

		/**
		 * Built with the no-argument Handler constructor, so it binds to the looper of the thread
		 * that first calls getInstance. That thread must have a looper.
		 */
		private UICallBackHandler() {
		}

		public void handleMessage(Message msg) {

			// Exceptions thrown by a listener are printed and not rethrown, so one failing
			// callback does not stop later messages from being handled.
			try {

				switch (msg.what) {
				// Meeting results are handled only while a join method has set
				// joinMeetingListener.
				case 1:
					if (null != joinMeetingListener) {
						handlerVoiceMeetingCallBack(msg);
					}
					break;
				case 5:

					// VoIP and recording messages are dropped when the matching listener is not
					// registered.
					if (ECControlManager.sInstance.onECVoipListener == null) {
						return;
					}
					handleVoIPCallback(msg);
					break;
				case 6:
					if (ECControlManager.sInstance.callRecordListener == null) {
						return;
					}
					handleVoIPCallRecordingCallback(msg);
					break;
				case 2:
					if (null != joinMeetingListener) {
						handlerInterphoneMeetingCallBack(msg);
					}
					break;
				case 4:
					if (null != joinMeetingListener) {
						handlerVideoMeetingCallBack(msg);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Code 8236 carries the recording file name in obj and 8237 carries the error code in arg2.
	 * callbackEvent posts both.
	 */
	void handleVoIPCallRecordingCallback(Message msg) {
		switch (msg.arg1) {
		case 8236:
			ECControlManager.sInstance.callRecordListener
					.onCallRecordDone((String) msg.obj);
			break;
		case 8237:
			ECControlManager.sInstance.callRecordListener
					.onCallRecordError(msg.arg2);
			break;
		default:
			break;
		}
	}

	public void handlerVideoMeetingCallBack(Message msg) {
		Bundle bundle = null;
		CloopenReason reason = null;
		// Only create or join results carry a Bundle. For the resolution event obj is a String, so
		// bundle and reason stay null.
		if (msg.obj instanceof Bundle) {
			bundle = (Bundle) msg.obj;
			if (bundle.containsKey("com.ccp.phone.cloopenreason")) {
				reason = (CloopenReason) bundle
						.getSerializable("com.ccp.phone.cloopenreason");
			}
		}
		String confID = null;
		switch (msg.arg1) {
		case 8226:// 建立或加入视频会议
			if (bundle != null) {
				if (bundle.containsKey("com.ccp.phone.interphone.confNo")) {
					confID = bundle.getString("com.ccp.phone.interphone.confNo");
				}
			}
			if (joinMeetingListener != null) {
				joinMeetingListener.onCreateOrJoinMeeting(getErrorByCloopenReason(reason),confID);
			}
			break;
		// obj has the form "callid,WxH". For example, "c1,640x480" splits into "c1" and "640x480",
		// and the second part into 640 and 480. Malformed text throws inside the try block and is
		// ignored.
		case 8241:// 远端视频分辨率变化
			try {
				String params = (String) msg.obj;
				if (!TextUtils.isEmpty(params)) {
					String[] split = params.split(",");
					if (split != null) {
						ECLog4Util.e(TAG, "VOIP_REMOTE_VIDEO_RATIO == " + split[0] + " "
								+ split[1]);
						String[] resoluSplit = split[1].split("x");
						if (ECControlManager.sInstance.onMeetingListener != null) {
							ECControlManager.sInstance.onMeetingListener
									.onVideoRatioChanged(split[0],
											Integer.valueOf(resoluSplit[0]),
											Integer.valueOf(resoluSplit[1]));
						}
					}
				}
			} catch (Exception e) {
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Reports only the create or join result (8217) for voice meetings, taking the code from the
	 * bundle's reason and the conference number from its confNo key.
	 */
	public void handlerVoiceMeetingCallBack(Message msg) {
		Bundle bundle = null;
		CloopenReason reason = null;
		if (msg.obj instanceof Bundle) {
			bundle = (Bundle) msg.obj;
			if (bundle.containsKey("com.ccp.phone.cloopenreason")) {
				reason = (CloopenReason) bundle
						.getSerializable("com.ccp.phone.cloopenreason");
			}
		}
		String confID = null;
		switch (msg.arg1) {
		case 8217:// 建立或加入语音会议
			if (bundle != null) {
				if (bundle.containsKey("com.ccp.phone.interphone.confNo")) {
					confID = bundle.getString("com.ccp.phone.interphone.confNo");
				}
			}
			if (joinMeetingListener != null) {
				joinMeetingListener.onCreateOrJoinMeeting(getErrorByCloopenReason(reason),confID);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reports only the join result (8213) for interphone meetings, in the same form as the voice
	 * and video meeting handlers.
	 */
	public void handlerInterphoneMeetingCallBack(Message msg) {
		Bundle bundle = null;
		CloopenReason reason = null;
		if (msg.obj instanceof Bundle) {
			bundle = (Bundle) msg.obj;
			if (bundle.containsKey("com.ccp.phone.cloopenreason")) {
				reason = (CloopenReason) bundle
						.getSerializable("com.ccp.phone.cloopenreason");
			}
		}
		String confID = null;
		switch (msg.arg1) {
		case 8213:// 加入对讲
			if (bundle != null) {
				if (bundle.containsKey("com.ccp.phone.interphone.confNo")) {
					confID = bundle.getString("com.ccp.phone.interphone.confNo");
				}
			}
			if (joinMeetingListener != null) {
				joinMeetingListener.onCreateOrJoinMeeting(getErrorByCloopenReason(reason),confID);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * A status code of "0" is rewritten to "000000", the success code used elsewhere. Any other
	 * code, such as "175486", passes through unchanged, together with the status message.
	 */
	private ECError getErrorByCloopenReason(CloopenReason reason){
		String code = reason.statusCode;
		if(reason.statusCode.equalsIgnoreCase("0")){
			code="000000";
		}
		return new ECError(code, reason.statusMsg);
	}
	
	/**
	 * Set by each join method. It receives the create or join result for interphone, voice and
	 * video meetings alike.
	 */
	private OnCreateOrJoinMeetingListener joinMeetingListener;

	/**
	 * Builds a fresh VoipCall for each message. The callid comes either from the bundle's "callid"
	 * key (failure events) or from a String obj (all other events).
	 */
	void handleVoIPCallback(Message msg) {
		Bundle bundle = null;
		String callid = null;
		VoipCall voipCall = new VoipCall();
		if (msg.obj instanceof Bundle) {
			bundle = (Bundle) msg.obj;
			if (bundle.containsKey("callid")) {
				callid = bundle.getString("callid");
			}
		} else if (msg.obj instanceof String) {
			callid = (String) msg.obj;
		}
		switch (msg.arg1) {
		case 8194: {// VOIP_CALL_FAILED
			Reason reason = null;
			ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_FAILED ");
			if (bundle != null) {
				if (bundle.containsKey("com.ccp.phone.reason")) {
					reason = (Reason) bundle
							.getSerializable("com.ccp.phone.reason");
				}
			}
			// An incoming call that failed (it rang out) keeps its direction and parties.
			boolean incoming = bundle != null && bundle.getBoolean("com.ccp.phone.incoming");
			voipCall.setCallDirect(incoming ? ECallDirect.EIncoming : ECallDirect.EOutgoing);
			voipCall.setCallType(incoming ? incomingCallType : makeCallType);
			voipCall.setCallId(callid);
			voipCall.setEcCallState(ECCallState.ECallFailed);
			// The failure bundles always contain the reason key, which is what this dereference
			// relies on.
			voipCall.setReason(reason.getStatus());
			// For a failed incoming call, the remote caller saved by onIncomingCallReceived is the
			// caller and the local account is the callee. An outgoing failure reverses them and
			// uses the callee saved when dialing.
			voipCall.setCaller(incoming ? incomingCaller : ECControlManager.sInstance.getSelfVoip());
			voipCall.setCallee(incoming ? ECControlManager.sInstance.getSelfVoip() : callee);
			ECControlManager.sInstance.onECVoipListener
					.onCallEvents(voipCall);
			voipCall = null;
			if (incoming) {
				isIncomingCall = false;
			}
			break;
		}
		case 8196:// VOIP_CALL_ALERTING
			ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_ALERTING ");
			voipCall.setCallDirect(ECallDirect.EOutgoing);
			voipCall.setCallType(makeCallType);
			voipCall.setCallId(callid);
			voipCall.setEcCallState(ECCallState.ECallAlerting);
			voipCall.setReason(0);
			voipCall.setCaller(ECControlManager.sInstance.getSelfVoip());
			voipCall.setCallee(callee);
			ECControlManager.sInstance.onECVoipListener
					.onCallEvents(voipCall);
			voipCall = null;
			break;
		case 8197:// VOIP_CALL_ANSWERED
			ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_ANSWERED ");
			// The direction comes from the static isIncomingCall. Outgoing events take the callee
			// and makeCallType saved by makeCallByRunningType, and incoming events take the caller
			// and type saved by onIncomingCallReceived.
			if(isIncomingCall){
				voipCall.setCallDirect(ECallDirect.EIncoming);
				voipCall.setCallType(incomingCallType);
				voipCall.setCallee(ECControlManager.sInstance.getSelfVoip());
				voipCall.setCaller(incomingCaller);
			}else{
				voipCall.setCallDirect(ECallDirect.EOutgoing);
				voipCall.setCallType(makeCallType);
				voipCall.setCallee(callee);
				voipCall.setCaller(ECControlManager.sInstance.getSelfVoip());
			}
			// handlerVoipEvent has already switched to the earpiece before posting this event. A
			// video call therefore ends up on the speakerphone, while a voice call stays on the
			// earpiece.
			if(voipCall.getCallType() == ECDevice.CallType.VIDEO){
				OpenSpeaker();
			}
			voipCall.setCallId(callid);
			voipCall.setEcCallState(ECCallState.ECallAnswered);
			voipCall.setReason(0);
			ECControlManager.sInstance.onECVoipListener
					.onCallEvents(voipCall);
			voipCall = null;
			break;
		case 8198:// VOIP_CALL_PAUSED
			ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_PAUSED ");
			if(isIncomingCall){
				voipCall.setCallDirect(ECallDirect.EIncoming);
				voipCall.setCallType(incomingCallType);
				voipCall.setCallee(ECControlManager.sInstance.getSelfVoip());
				voipCall.setCaller(incomingCaller);
			}else{
				voipCall.setCallDirect(ECallDirect.EOutgoing);
				voipCall.setCallType(makeCallType);
				voipCall.setCallee(callee);
				voipCall.setCaller(ECControlManager.sInstance.getSelfVoip());
			}
			voipCall.setCallId(callid);
			voipCall.setEcCallState(ECCallState.ECallPaused);
			voipCall.setReason(0);
			ECControlManager.sInstance.onECVoipListener
					.onCallEvents(voipCall);
			voipCall = null;
			break;
		case 8199:// VOIP_CALL_REMOTE_PAUSED
			ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_REMOTE_PAUSED ");
			if(isIncomingCall){
				voipCall.setCallDirect(ECallDirect.EIncoming);
				voipCall.setCallType(incomingCallType);
				voipCall.setCallee(ECControlManager.sInstance.getSelfVoip());
				voipCall.setCaller(incomingCaller);
			}else{
				voipCall.setCallDirect(ECallDirect.EOutgoing);
				voipCall.setCallType(makeCallType);
				voipCall.setCallee(callee);
				voipCall.setCaller(ECControlManager.sInstance.getSelfVoip());
			}
			voipCall.setCallId(callid);
			voipCall.setEcCallState(ECCallState.ECallPausedByRemote);
			voipCall.setReason(0);
			ECControlManager.sInstance.onECVoipListener
					.onCallEvents(voipCall);
			voipCall = null;
			break;
		case 8200:// VOIP_CALL_RELEASED
			ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_RELEASED ");
			if(isIncomingCall){
				voipCall.setCallDirect(ECallDirect.EIncoming);
				voipCall.setCallType(incomingCallType);
				voipCall.setCallee(ECControlManager.sInstance.getSelfVoip());
				voipCall.setCaller(incomingCaller);
			}else{
				voipCall.setCallDirect(ECallDirect.EOutgoing);
				voipCall.setCallType(makeCallType);
				voipCall.setCallee(callee);
				voipCall.setCaller(ECControlManager.sInstance.getSelfVoip());
			}
			voipCall.setCallId(callid);
			voipCall.setEcCallState(ECCallState.ECallReleased);
			voipCall.setReason(0);
			ECControlManager.sInstance.onECVoipListener
					.onCallEvents(voipCall);
			voipCall = null;
			// Clearing the flag here means that events for the next outgoing call are reported as
			// outgoing.
			isIncomingCall = false;
			break;
		case 8203:// VOIP_CALL_PROCEEDING
			ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_PROCEEDING ");
			voipCall.setCallDirect(ECallDirect.EOutgoing);
			voipCall.setCallType(makeCallType);
			voipCall.setCallId(callid);
			voipCall.setEcCallState(ECCallState.ECallProceeding);
			voipCall.setReason(0);
			voipCall.setCaller(ECControlManager.sInstance.getSelfVoip());
			voipCall.setCallee(callee);
			ECControlManager.sInstance.onECVoipListener
					.onCallEvents(voipCall);
			voipCall = null;
			break;
		// arg2 is the native parameter parsed as an integer: 0 is reported as a request for video
		// and any other value as a request for voice.
		case 8204:// VOIP_CALL_VIDEO_UPDATE_REQUEST
			ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_VIDEO_UPDATE_REQUEST ");
			ECControlManager.sInstance.onECVoipListener
					.onSwitchCallMediaTypeRequest(
							callid,
							msg.arg2 == 0 ? ECDevice.CallType.VIDEO
									: ECDevice.CallType.VOICE);
			break;
		case 8205:// VOIP_CALL_VIDEO_UPDATE_RESPONSE
			ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_VIDEO_UPDATE_RESPONSE ");
			ECControlManager.sInstance.onECVoipListener
					.onSwitchCallMediaTypeResponse(
							callid,
							msg.arg2 == 0 ? ECDevice.CallType.VIDEO
									: ECDevice.CallType.VOICE);
			break;
		// Only logged; no listener is called for this code.
		case 8208:// VOIP_MAKECALLBACK
			ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_MAKECALLBACK ");
			break;
		// Parses the "callid,WxH" text built in eventCallBack. For example, "c1,1280x720" reports
		// c1 with 1280 and 720. Parse errors are swallowed.
		case 8206:// VOIP_REMOTE_VIDEO_RATIO
			ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_REMOTE_VIDEO_RATIO ");

			try {
				String params = (String) msg.obj;
				if (!TextUtils.isEmpty(params)) {
					String[] split = params.split(",");
					if (split != null) {
						ECLog4Util.e(TAG, "VOIP_REMOTE_VIDEO_RATIO == " + split[0] + " "
								+ split[1]);
						String[] resoluSplit = split[1].split("x");
						ECControlManager.sInstance.onECVoipListener
								.onCallVideoRatioChanged(
										split[0],
										Integer.valueOf(resoluSplit[0]),
										Integer.valueOf(resoluSplit[1]));
					}
				}
			} catch (Exception e) {
			}

			break;
		default:
			break;
		}
	}

	public UICallBackHandler getUiCallBackHandler() {
		return uiCallBackHandler;
	}

	public ECDevice.RunningType getRunningType() {
		return runningType;
	}

	/**
	 * 暂停一个通话
	 * 
	 * @param callid
	 *            通话Id
	 */
	public void pauseCall(String callid) {
		int pausecall = NativeInterface.pauseCall(callid);
		ECLog4Util.i(TAG, "pausecall=" + pausecall);
	}
	/**
	 * Static user info whose nickname and phone were copied into selfName and selfPhone by
	 * setVoipUserInfo.
	 */
	private static VoipCallUserInfo voipCallUserInfo;
	/**
	 * Creates the two push parsers, the handler bound to this thread's looper and the media
	 * manager. It then immediately pushes the current self info into native user-data slot 2.
	 */
	private NativeCallBackHandler(Context context,
			InnerOnServerConnectListener listener) {
		ECLog4Util.i(TAG, "NativeCallBackHandler init");
		mContext = context;
		mListener = listener;
		mPushVarOrMediaMessageParserImpl = new PushArrivedGroupMessageParserImpl();
		mPushTextMessageImpl = new PushTextArrivedMessageParserImpl();
		uiCallBackHandler = new UICallBackHandler();
		this.mMediaManager = MediaManager.initialize(context);
		mTelephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		setUserData(2, getSelfInfo());
	}
	
	/**
	 * A null argument is ignored. For example, nickname "A" and phone "123" give selfName
	 * "nickname=A;" and selfPhone "tel=123;". Nothing is sent to the native side until getSelfInfo
	 * is next pushed by resetUserData, setConfpwd or a new instance.
	 */
	public static void setVoipUserInfo(VoipCallUserInfo userInfo){
		if(userInfo !=null){
			NativeCallBackHandler.voipCallUserInfo = userInfo;
			selfName="nickname="+voipCallUserInfo.getNickName()+";";
			selfPhone="tel="+voipCallUserInfo.getPhoneNum()+";";
		}
	}

	/**
	 * Joins the phone, name and password fragments in that order, skipping empty or null ones. For
	 * example, the result is "tel=123;nickname=A;confpwd=X;", or an empty string when all three
	 * are empty.
	 */
	private String getSelfInfo() {
		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(selfPhone)) {
			sb.append(selfPhone);
		}
		if (!TextUtils.isEmpty(selfName)) {
			sb.append(selfName);
		}
		if (!TextUtils.isEmpty(confpwd)) {
			sb.append(confpwd);
		}
		return sb.length() != 0 ? sb.toString() : "";
	}

	/**
	 * makeCallByRunningType calls this on each dial, so the user data sent with a call is rebuilt
	 * from the current fields, even after a meeting join has called clearUserData.
	 */
	private void resetUserData() {
		if (null != this) {
			setUserData(2, getSelfInfo());
		}
	}

	/**
	 * For an incoming video call, the stored remote view is bound before the native accept so that
	 * video can be rendered once media starts.
	 */
	public void acceptCall(String callid) {
		ECLog4Util.i(TAG, "[NativeCallBackHandler - acceptCall] callid: " + callid);
		if (null != this) {
			if (incomingCallType == ECDevice.CallType.VIDEO) {
				if (remoteView != null) {
					setView(remoteView, null);
					ECLog4Util.i(TAG, "[NativeCallBackHandler -  acceptCall] video view has been setting.");
				} else {
					ECLog4Util.w(TAG, "[NativeCallBackHandler -  acceptCall] video view is null.");
				}
			}
			NativeInterface.acceptCall(callid);
		}

	}

	/**
	 * Both arguments are cast to SurfaceView and kept for later calls, then bound to the native
	 * side immediately. remoteView is dereferenced for logging.
	 */
	protected void setVideoView(Object remoteView, Object localView) {
		ECLog4Util.i(TAG, "[NativeCallBackHandler - setVideoView] view: "
				+ remoteView.getClass().getSimpleName());
		this.remoteView = (SurfaceView) remoteView;
		this.localView = (SurfaceView) localView;
		setView(remoteView, localView);
	}

	/**
	 * Slot 2 is the only slot used in this class: it carries this side's self info, and
	 * getUserData(2) reads the remote side's.
	 */
	private int setUserData(int info, String pData) {
		return NativeInterface.setUserData(info, pData);
	}

	/**
	 * The context and listener are used only by the call that creates the instance; later calls
	 * return the existing one and ignore both.
	 */
	protected static NativeCallBackHandler getInstance(Context context,
			InnerOnServerConnectListener listener) {
		if (null == sInstance) {
			synchronized (NativeCallBackHandler.class) {
				if (null == sInstance) {
					sInstance = new NativeCallBackHandler(context, listener);
				}
			}
		}
		return sInstance;
	}

	/**
	 * Entry point for native events. It returns non-null only for EVENT_AUDIO_DATA_PROCESS, where
	 * the returned bytes go back to the engine. Any exception thrown by a branch is logged, and
	 * null is returned.
	 */
	public Object eventCallBack(int alertID, String pBuffer, byte[] pBlob,
			int iLength) {
		Object retObj = null;
		try {
			switch (alertID) {
			// Arguments are passed on in the order (callid, param, state). The blob becomes the
			// parameter text, or null when absent.
			case EVENT_CALL:
				if (pBlob == null) {
					handlerVoipEvent(pBuffer, null, iLength);
				} else {
					handlerVoipEvent(pBuffer, new String(pBlob), iLength);
				}
				break;
			// The line state is recorded before notifying. Zero means connected; any other value
			// is passed to onDisconnectError as the reason, such as being kicked offline.
			case EVENT_CONNECT:
				if (null != mListener) {
					Constants.setDeviceLineState(iLength);
					if (iLength == 0) {
						mListener.onConnect();
					} else {
						// 被踢
						mListener.onDisconnectError(iLength);
					}
				}
				break;
			case EVENT_LOGOUT:
				handleLogout();
				break;
			case EVENT_MESSAGE:
				// pBlob must be non-null here; its text is appended after pBuffer to form the
				// message XML.
				handleReceiveMessage(pBuffer, new String(pBlob));
				break;
			case EVENT_DTMF_RECEIVED:
				// The integer is narrowed to a char, so for example 49 becomes '1'.
				char dtmfCode = (char) iLength;
				handlerDTMFReceived(pBuffer, dtmfCode);
				break;
			case EVENT_GENERAL:
				onGeneralEvent(pBuffer, new String(pBlob), iLength);
				break;

			case EVENT_AUDIO_DATA_PROCESS:
				retObj = OnCallProcessDataEvent(pBlob, iLength);
				break;

			case EVENT_TRANSFER_STATE_STATE_SUCCESS:
				break;
			case EVENT_ORIGINAL_AUDIO_DATA_PROCESS:
				OnProcessOriginalDataEvent(pBlob);
				break;
			// Only the failure path is reported here: iLength is the error code, pBuffer the
			// member and the blob extra text.
			case EVENT_REQUEST_VIDEO_RESULT:
				if (reqListener != null) {
					reqListener.onRequestMemberVideoResultFailed(iLength,
							pBuffer, new String(pBlob));
				}
				break;
			// iLength 1 reports SRTP as enabled; any other value reports it as disabled.
			case EVENT_ENABLE_SRTP:
				if (ECControlManager.sInstance.onTriggerSrtpListener != null) {
					ECControlManager.sInstance.onTriggerSrtpListener
							.OnTriggerSrtp(pBuffer, iLength == 1);
				}
				break;
			case EVENT_STOP_VIDEO_RESPONSE:
				if (canReqListener != null) {
					canReqListener
							.onCancelRequestMemberVideoFalied(iLength,
									pBuffer, new String(pBlob));
				}
				break;
			case EVENT_STATE_CALL_VIDEO_RATIO:
				if (runningType == RunningType.RunningType_Voip) {
					// pBlob holds the resolution after a "0:" marker. The substring keeps
					// everything after the marker. The result is posted as
					// "callid,<resolution>" and parsed in the VoIP or video meeting handler,
					// depending on runningType.
					String re = new String(pBlob);
					sendToTarget(
							5,
							8206,
							-1,
							pBuffer
									+ ","
									+ re.substring(re.indexOf("0:") + 2,
											re.length()));
				} else if (runningType == RunningType.RunningType_VideoConference) {
					String re = new String(pBlob);
					sendToTarget(
							4,
							8241,
							-1,
							pBuffer
									+ ","
									+ re.substring(re.indexOf("0:") + 2,
											re.length()));
				}

				break;
			// Event IDs without their own case are forwarded to callbackEvent, with the blob
			// converted to text or passed as null.
			default:
				if (pBlob == null) {
					callbackEvent(alertID, pBuffer, null, iLength);
				} else {
					callbackEvent(alertID, pBuffer, new String(pBlob), iLength);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ECLog4Util.e(TAG,
					"eventCallBack post error " + e.getMessage());
		}
		return retObj;
	}

	/**
	 * The data is passed with ccpCallingID as its callid. A null array is reported with length 0.
	 */
	private void OnProcessOriginalDataEvent(byte[] b) {
		if (processOriginalAudioDataListener != null) {
			processOriginalAudioDataListener.onProcessOriginalAudioData(
					ccpCallingID, b, b != null ? b.length : 0);
		}
	}

	/**
	 * Bytes returned by the listener replace the audio frame. If the listener returns null the
	 * original frame is handed back, and with no listener null is returned. Processing time is
	 * logged.
	 */
	private Object OnCallProcessDataEvent(byte[] b, int iLength) {
		long mpstart = System.currentTimeMillis();
		if (onCallProcessDataListener != null) {
			byte[] onCallProcessData = onCallProcessDataListener
					.onCallProcessData(b, iLength);
			ECLog4Util.v(TAG, "[CallControlManager - OnCallProcessDataEvent]"
					+ "CallProcess time:"
					+ (System.currentTimeMillis() - mpstart) + "mils");
			if (onCallProcessData == null) {
				return b;
			}
			return onCallProcessData;
		}
		return null;
	}

	private OnProcessOriginalAudioDataListener processOriginalAudioDataListener;

	/**
	 * Forwards a received tone to the VoIP listener, or logs and drops it when none is registered.
	 */
	private void handlerDTMFReceived(String callid, char dtmfCode) {
		OnVoipListener voipListener = ECControlManager
				.sInstance.onECVoipListener;
		if (voipListener == null) {
			ECLog4Util.e(TAG, "onVoipListener is null");
			return;
		}
		voipListener.onDtmfReceived(callid, dtmfCode);

	}

	/**
	 * 监听处理Call事件消息回调
	 * 
	 * @param event
	 *            回调事件
	 * @throws Exception
	 */
	private void handlerVoipEvent(String callid, String param, int event)
			throws Exception {
		switch (event) {
		// param is the failure code in decimal text. If parsing fails, the exception is printed
		// and no failure is reported.
		case CALL_STATE_MAKE_CALL_FAILED: {
			try {
				onMakeCallFailed(callid, Integer.parseInt(param));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// For both incoming codes, param is the caller's number; only the call type differs.
		case CALL_STATE_CALL_INCOMING:
		case CALL_STATE_CALL_VIDEO: {

			ECDevice.CallType type = event == CALL_STATE_CALL_VIDEO ? CallType.VIDEO
					: CallType.VOICE;
			onIncomingCallReceived(type, callid, param);
			break;
		}
		// Plays the ringback tone for up to 60 seconds and posts alerting to the VoIP handler
		// whatever the runningType.
		case CALL_STATE_CALL_ALERTING: {
			keepingCall = true;
			mMediaManager.queueSound(
					MediaManager.StockSound.OUTGOING,
					60 * 1000L, // 60s timeout
					new SoundPlaybackListener() {

						@Override
						public void onCompletion() {
							ECLog4Util
									.i(TAG,
											"[NativeCallBackHandler - makeCall]MediaManager.StockSound.OUTGOING onCompletion.");
						}
					});
			sendToTarget(5, 8196, -1, callid);
			break;
		}
		// Proceeding, pause and remote-pause events are posted only in VoIP mode; in meeting modes
		// they are dropped.
		case CALL_STATE_CALL_PROCEEDING: {
			if (runningType == RunningType.RunningType_Voip) {
				sendToTarget(5, 8203, -1, callid);
			}
			break;
		}
		// Stops any tone and routes audio to the earpiece. In a meeting mode the answer is the
		// create or join result: a success reason (code 0, later shown as "000000") goes to the
		// matching meeting handler instead of a VoIP answered event.
		case CALL_STATE_CALL_ANSWERED: {// 接听应答成功
			keepingCall = true;
			if (mMediaManager != null)
				mMediaManager.stop();
			CloseSpeaker();
			final CloopenReason reason = ECCloopenReasonParser
					.getCloopenReason(0);
			Bundle bundle = ECCloopenReasonParser.getCloopenReasonBundle(reason);
			bundle.putString("com.ccp.phone.interphone.confNo",
					mOriginalConferenceNo);
			// Interphone reports the number exactly as dialed. Chat room and video conference
			// reports rebuild it with getProcessConferenceNo, overwriting the value put just
			// above.
			if(runningType == RunningType.RunningType_Interphone){
				sendTarget(2, 8213, bundle);
				break;
			}else if(runningType == RunningType.RunningType_ChatRoom){
				bundle.putString("com.ccp.phone.interphone.confNo",
						ConferenceUtils
								.getProcessConferenceNo(mOriginalConferenceNo));
				sendTarget(1, 8217, bundle);
				break;
			}else if(runningType == RunningType.RunningType_VideoConference){
				bundle.putString("com.ccp.phone.interphone.confNo",
						ConferenceUtils
								.getProcessConferenceNo(mOriginalConferenceNo));
				sendTarget(4, 8226, bundle);
				break;
			}
			sendToTarget(5, 8197, -1, callid);
			break;
		}
		case CALL_STATE_CALL_PAUSED: {
			if (runningType == RunningType.RunningType_Voip) {
				sendToTarget(5, 8198, -1, callid);
			}
			break;
		}
		case CALL_STATE_CALL_REMOTE_PAUSED: {
			if (runningType == RunningType.RunningType_Voip) {
				sendToTarget(5, 8199, -1, callid);
			}
			break;
		}
		case CALL_STATE_CALL_RELEASED: {
			onCallReleased(callid);
			break;
		}
		// The transfer target in param is appended as "callid ,param".
		case CALL_STATE_CALL_TRANSFERRED: {// 呼叫转移
			if (runningType == RunningType.RunningType_Voip) {
				ECLog4Util
						.i(TAG, "[NativeCallBackHandler - onCallTransfered] "
								+ callid);
				sendToTarget(5, 8201, -1, callid
								+ " ," + param);
			}
			break;
		}
		// The request and response parameter is parsed to an integer and carried in arg2.
		// Non-numeric text throws, and eventCallBack catches it.
		case CALL_STATE_CALL_VIDEO_UPDATE_REQUEST: {
			if (runningType == RunningType.RunningType_Voip) {
				sendToTarget(5, 8204,
						Integer.parseInt(param), callid);
			}
			break;
		}
		case CALL_STATE_CALL_VIDEO_UPDATE_RESPONSE: {
			if (runningType == RunningType.RunningType_Voip) {
				sendToTarget(5, 8205,
						Integer.parseInt(param), callid);
			}
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Clears keepingCall and the conference number, asks the native side to release with reason 0,
	 * then runs onCallReleased at once. Local state is therefore reset without waiting for the
	 * native release event.
	 */
	public void releaseCall(String callid) {
		keepingCall = false;
		mOriginalConferenceNo = null;
		if (null != this) {
			releaseCall(callid, 0);
		}
		onCallReleased(callid);
	}

	public void releaseCall(String callid, int reason) {
		ECLog4Util.i(TAG, "[NativeCallBackHandler - releaseCall] callid: " + callid);
		NativeInterface.releaseCall(callid, reason);
	}

	/**
	 * Media type of the last announced incoming call. acceptCall and the incoming branches of
	 * handleVoIPCallback read it.
	 */
	private ECDevice.CallType incomingCallType;
	/**
	 * Maps a native or server failure code to a Reason, for example 175486 to BUSY and 175408 to
	 * TIME_OUT. A code with no case, such as 170009, stays UNKNOWN and is logged.
	 */
	public void onMakeCallFailed(final String callid, int reason) {
		Reason currentReason = Reason.UNKNOWN;
		ECLog4Util.e(TAG, "onMakeCallFailed---reason=" + reason);
		switch (reason) {
		case 0:
			currentReason = Reason.UNKNOWN;
			break;
		case 701:
		case 175710:
			currentReason = Reason.MAINACCOUNTPAYMENT;
			break;
		case 170014:// 对方版本暂不支持该服务
			currentReason = Reason.OTHERVERSIONNOTSUPPORT;
			break;
		case 175001:// 无人接听
			currentReason = Reason.NOTRESPONSE;
			break;
		case 175002:// 用户无权限
			currentReason = Reason.AUTHFAILED;
			break;
		case 175404:// 用户未注册
			currentReason = Reason.NOTFOUND;
			break;
		case 175408:// 呼叫超时
			currentReason = Reason.TIME_OUT;
			break;
		case 175409:// 不是所请求的呼叫状态(在振铃前取消)
			currentReason = Reason.CALLMISSED;
			break;
		case 175486:// 用户忙
			currentReason = Reason.BUSY;
			break;
		case 175488:// 媒体协商失败
			currentReason = Reason.MEDIACONSULTFAILED;
			break;
		case 175505:// 客户端版本暂不支持该服务(服务器不支持请求中携带的媒体类型)
			currentReason = Reason.VERSIONNOTSUPPORT;
			break;
		case 175603:// 被叫拒绝
			currentReason = Reason.DECLINED;
			break;
		case 175700:// 业务地址解析失败(服务器代理封装错码)
			currentReason = Reason.AUTHADDRESSFAILED;
			break;
		case 175702:// 主帐号非法
			currentReason = Reason.MAINACCOUNTINVALID;
			break;
		case 175704:// 主被叫相同；一个账户同时作为主被叫
			currentReason = Reason.CALLERSAMECALLED;
			break;
		case 175705:
			currentReason = Reason.SUBACCOUNTPAYMENT;
			break;
		case 175707:// 会议房间不存在
			currentReason = Reason.CONFERENCE_NOT_EXIST;
			break;
		case 175708:// 会议密码错误
			currentReason = Reason.PASSWORD_ERROR;
			break;

		default:
			ECLog4Util
					.e(TAG,
							"[NativeCallBackHandler - onMakeCallFailed] found new reason: "
									+ reason + ", currentyly can't handle.");
			break;
		}

		// The previous mode is saved before runningType returns to idle, so the saved value picks
		// the handler that receives the failure.
		keepingCall = false;
		final CloopenReason cloopenReason = ECCloopenReasonParser
				.getCloopenReason(reason, currentReason.getValue());
		Bundle bundle = ECCloopenReasonParser.getCloopenReasonBundle(cloopenReason);
		// 在回调信息中增加会议id
		bundle.putString("com.ccp.phone.interphone.confNo",
				mOriginalConferenceNo);
		RunningType type = runningType;
		runningType = RunningType.RunningType_None;
		// In meeting modes the failure goes to the join listener as an ECError built from the raw
		// code and the mapped reason value.
		if (type == RunningType.RunningType_Interphone) {
			sendTarget(2, 8213, bundle);
		} else if (type == RunningType.RunningType_ChatRoom) {
			sendTarget(1, 8217, bundle);
		} else if (type == RunningType.RunningType_VideoConference) {
			sendTarget(4, 8226,
					bundle);
		} else {
			// For BUSY or DECLINED, runningType is set back to VoIP while the busy tone plays, so
			// new calls are refused meanwhile. When the tone ends, onCallReleased posts the
			// released event and returns to idle if the callid is still tracked.
			if (mMediaManager != null)
				mMediaManager.stop();
			if (currentReason == Reason.BUSY
					|| currentReason == Reason.DECLINED) {
				runningType = RunningType.RunningType_Voip;
				mMediaManager.queueSound(MediaManager.StockSound.BUSY,
						new SoundPlaybackListener() {
							@Override
							public void onCompletion() {
								ECLog4Util
										.i(TAG,
												"[NativeCallBackHandler - makeCall]MediaManager.StockSound.BUSY onCompletion.");
								onCallReleased(callid);
							}
						});
			} else if (currentReason == Reason.CALLMISSED) {
				runningType = RunningType.RunningType_Voip;
				releaseCall(callid);
			}
			// The bundle is rebuilt with the keys read by the 8194 case of handleVoIPCallback.
			// isIncomingCall is read here, before the handler clears it, so a missed incoming call
			// keeps its direction.
			bundle.clear();
			bundle.putString("callid", callid);
			bundle.putSerializable("com.ccp.phone.reason", currentReason);
			bundle.putBoolean("com.ccp.phone.incoming", isIncomingCall);
			if (null != this) {
				sendTarget(
						5,
						8194,
						bundle);
			}
		}
		ECLog4Util.i(TAG,
				"[NativeCallBackHandler - onMakeCallFailed] callid: " + callid
						+ ", reason: " + currentReason.name());
	}

	/**
	 * Tears a call down only if its callid is in one of the lists, or if checking the lists threw.
	 * For example, with incoming ["c1"], releasing "c2" changes nothing except clearing confpwd.
	 */
	public void onCallReleased(String callid) {

		ECLog4Util.i(TAG, "[NativeCallBackHandler - onCallReleased] "
				+ callid);
		// 首先判断该通话是不是自己的

		boolean canClear = false;

		try {

			synchronized (incomingCallIDArray) {
				if (incomingCallIDArray.size() > 0) {
					for (String first : incomingCallIDArray) {
						if (first.equals(callid)) {
							canClear = true;
							incomingCallIDArray.clear();
							ECLog4Util
									.i(TAG,
											"[NativeCallBackHandler - onCallReleased] removed incoming callid success, it's "
													+ callid
													+ ", size = "
													+ incomingCallIDArray
															.size());
						} else {
							// 不相等则不清除
							ECLog4Util
									.i(TAG,
											"[NativeCallBackHandler - onCallReleased] removed incoming callid failed, it's no equals, callid: "
													+ callid + ", first = "
													+ first);
						}
					}
				}
			}
			synchronized (outgoingCallIDArray) {
				if (outgoingCallIDArray.size() > 0) {
					for (String first : outgoingCallIDArray) {
						if (first.equals(callid)) {
							canClear = true;
							outgoingCallIDArray.clear();
							ECLog4Util
									.i(TAG,
											"[NativeCallBackHandler - onCallReleased] removed outgoing callid success, it's "
													+ callid
													+ ", size = "
													+ incomingCallIDArray
															.size());
						} else {
							// 不相等则不清除
							ECLog4Util
									.i(TAG,
											"[NativeCallBackHandler - onCallReleased] removed outgoing callid failed, it's no equals, callid: "
													+ callid + ", first = "
													+ first);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			canClear = true;
		}
		// The password fragment is dropped on every release, including releases of calls not
		// tracked here, so it is not sent with the next call's user data.
		confpwd = null;
		if (canClear) {
			// Owned-call teardown: speaker off, native audio device uninitialized, call flags and
			// conference number reset, and tones stopped.
			ECControlManager.sInstance.enableLoudsSpeaker(false);
			NativeInterface.UNInitAudioDevice();
			keepingCall = false;
			mOriginalConferenceNo = null;
			ccpCallingID = null;
			mMediaManager.stop();
			ECLog4Util
					.i(TAG,
							"[NativeCallBackHandler - onIncomingCallReceived] Current SDK  runningType "
									+ runningType.getValue());
			// Only VoIP mode posts the released event and returns to idle. A meeting keeps its
			// runningType until exitMeeting or a failure resets it.
			if (runningType == RunningType.RunningType_Voip) {
				runningType = RunningType.RunningType_None;
				if (null != this) {
					sendToTarget(5, 8200, -1,
							callid);
				}
			}

			ECLog4Util.e(TAG,
					"[NativeCallBackHandler - onCallReleased] upwards callid: "
							+ callid);
			// Restores firewall policy 1. makeCallByRunningType switches to policy 0 for numbers
			// matched by VoiceUtil.isP2LCallNumber.
			setFirewallPolicy(1);

		}
	}

	/**
	 * Handles a new native incoming call: it is rejected when not idle, and otherwise tracked,
	 * announced through the app's PendingIntent and rung.
	 */
	public void onIncomingCallReceived(ECDevice.CallType type, final String callid,
			String caller) {
		ECLog4Util
				.i(TAG,
						"[ - onIncomingCallReceived] onIncoming received: Type: " + type
								+ ", callid: " + callid + ", caller: " + caller);
		// When not idle, the call is rejected with 175486, the code that onMakeCallFailed maps to
		// BUSY.
		if (runningType != RunningType.RunningType_None) {
			ECLog4Util
					.i(TAG,
							"[ - onIncomingCallReceived] Current is not idle , runningType "
									+ runningType.getValue() + " , then reject.");
			if (null != this) {
				rejectCall(callid, 175486);
			}
			return;
		}
		ECLog4Util
				.i(TAG,
						"[ - onIncomingCallReceived] Current SDK  runningType "
								+ runningType.getValue());
		// If an incoming call is already tracked, the new callid is released. Its onCallReleased
		// finds no match, so the tracked call's state is left in place.
		try {
			synchronized (incomingCallIDArray) {
				if (incomingCallIDArray.size() > 0) {
					releaseCall(callid);
					ECLog4Util
							.i(TAG,
									"[ - onIncomingCallReceived] another call incoming, so release another callid: "
											+ callid);
					return;
				}
				incomingCallIDArray.add(callid);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The call is announced only when no VoIP call is held and the phone is not off-hook.
		if (!isKeepingCall() && !isHoldSystemCall()) {

			ccpCallingID = callid;
			isIncomingCall = true;
			incomingCallType = type;
			makeCallType = type;
			// Without a PendingIntent from the initialization parameters, runningType stays idle
			// and the call is neither announced nor rung.
			this.incomingIntent = ECControlManager.sInstance.initialize
					.getPendingIntent();
			if (this.incomingIntent != null) {
				runningType = RunningType.RunningType_Voip;

				Intent intent = new Intent();
				intent.putExtra("com.ccp.phone.calltype", type);
				intent.putExtra("com.ccp.phone.callid", callid);
				intent.putExtra("com.ccp.phone.caller", caller);
				incomingCaller = caller;
				// The remote side's slot 2 user data is split on ";" and attached under
				// com.ccp.phone.remote.
				String remoteUserData = getUserData(2);
				String[] remoteParams = VoiceUtil.split(remoteUserData, ";");
				if (remoteParams != null) {
					intent.putExtra("com.ccp.phone.remote", remoteParams);
					for (int i = 0; i < remoteParams.length; i++) {
						ECLog4Util
								.i(TAG,
										"[NativeCallBackHandler - onIncomingCallReceived] get remote caller params: "
												+ remoteParams[i] + "\r\n");
					}
				}
				try {
					// If the incoming ring runs its full 60 seconds, onCompletion reports failure
					// 175409, which maps to CALLMISSED.
					this.incomingIntent.send(mContext, 0, intent);
					mMediaManager
							.queueSound(
									MediaManager.StockSound.INCOMING,
									60 * 1000L, // 60s timeout
									new SoundPlaybackListener() {

										@Override
										public void onCompletion() {
											ECLog4Util
													.i(TAG,
															"[NativeCallBackHandler - onIncomingCallReceived]MediaManager.StockSound.INCOMING onCompletion.");
											// On timeout the call counts as missed only if it is
											// still unanswered.
											if (isIncomingCall) {
												onMakeCallFailed(callid, 175409);
											}
										}
									});
				} catch (PendingIntent.CanceledException e) {
					ECLog4Util
							.e(TAG,
									"Unable to send PendingIntent for incoming connection: PendingIntent was canceled");
				}
			}

		} else {
			ECLog4Util
					.d(TAG,
							"Currently hold other call, system call or voip call.");
		}
	}

	public String getUserData(int userinfo) {
		return NativeInterface.getUserData(userinfo);
	}

	/**
	 * The off-hook state covers a system call that is dialing, active or on hold.
	 */
	private boolean isHoldSystemCall() {
		if (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
			return true;
		}
		return false;
	}

	boolean isKeepingCall() {
		return keepingCall;
	}

	/**
	 * Media type of the current call. Dialing sets it, and so does an incoming call, so
	 * startVoiceCallRecording checks calls in either direction.
	 */
	private ECDevice.CallType makeCallType;
	/**
	 * Number dialed for the current outgoing call; VoIP events report it as the callee.
	 */
	private String callee;
	long lastCallTime = 0;// 上次发起呼叫的时间，用于限制呼叫间隔
	private String incomingCaller;

	/**
	 * Dials in the given mode. It fails with busy when not idle, and returns the current callid
	 * when a call is already held. On success the callid is returned and, in VoIP mode, tracked.
	 * An empty callid from the native side is reported as failure 170009. The callid returned
	 * from the native side, or the held one, is kept in ccpCallingID; a busy attempt leaves it.
	 */
	String makeCallByRunningType(ECDevice.CallType callType, String number,
			RunningType requestedType) {
		if (runningType != RunningType.RunningType_None) {
			// Busy: only this attempt fails, through its own handler; the call or meeting in
			// progress keeps its state.
			Bundle bundle = ECCloopenReasonParser.getCloopenReasonBundle(ECCloopenReasonParser
					.getCloopenReason(175486, Reason.BUSY.getValue()));
			// The busy bundle carries both the meeting confNo key and the VoIP callid and reason
			// keys, so whichever handler it reaches finds the keys it reads. It has no incoming
			// flag, so a VoIP busy is reported as outgoing.
			bundle.putString("com.ccp.phone.interphone.confNo", mOriginalConferenceNo);
			bundle.putString("callid", "0");
			bundle.putSerializable("com.ccp.phone.reason", Reason.BUSY);
			if (requestedType == RunningType.RunningType_Interphone) {
				sendTarget(2, 8213, bundle);
			} else if (requestedType == RunningType.RunningType_ChatRoom) {
				sendTarget(1, 8217, bundle);
			} else if (requestedType == RunningType.RunningType_VideoConference) {
				sendTarget(4, 8226, bundle);
			} else {
				sendTarget(5, 8194, bundle);
			}
			return null;
		}

		// This check returns true, so the token branch does not fail.
		if (!checkCallToken()) {
			ECLog4Util.e(TAG,
					"[NativeCallBackHandler - makeCall] your server capability token forbid your call.");
			onMakeCallFailed("", 175002);
			return null;
		}
		// With a call held, no dial happens: the native current call is returned, and
		// makeCallType, callee and runningType keep their values.
		if (isKeepingCall() || isHoldSystemCall()) {
			ECLog4Util.e(TAG, "Currently hold a call.");
			ccpCallingID = getCurrentCall();
			return ccpCallingID;
		}
		makeCallType = callType;
		callee = number;
		if (null != this) {
			// Dials at least 2000 ms apart. For example, a last call at 10000 and a new one at
			// 11500 differ by 1500, so a RuntimeException is thrown before runningType changes.
			// Math.abs keeps a clock moved backwards from blocking calls.
			if (Math.abs(System.currentTimeMillis() - lastCallTime) > 2000) {
				lastCallTime = System.currentTimeMillis();
			} else {
				throw new RuntimeException("Call intervals not less than 2000s");
			}
			// 如果是视频请求远程视频初始化视图
			if (callType == ECDevice.CallType.VIDEO) {
				if (remoteView != null) {
					setView(remoteView, null);
					ECLog4Util.i(TAG, "[NativeCallBackHandler -  makeCall] video view has been setting.");
				} else {
					ECLog4Util
							.w(TAG,
									"[NativeCallBackHandler -  makeCall] video view is null.");
				}
			} else {
				// Voice calls to numbers matched by isP2LCallNumber switch to firewall policy 0,
				// which onCallReleased restores to 1.
				if (VoiceUtil.isP2LCallNumber(number)) {
					setFirewallPolicy(0);
				}
			}
			resetUserData();
			// The mode is set before dialing, so native events raised while makeCallMiddle runs
			// already see the requested mode.
			runningType = requestedType;
			String callid = makeCallMiddle(callType.getValue(), number);
			ccpCallingID = callid;
			ECLog4Util
					.i(TAG,
							"[NativeCallBackHandler - makeCallByRunningType] Current SDK  runningType "
									+ runningType.getValue());
			// Only VoIP callids are tracked. For a meeting call, onCallReleased therefore finds no
			// match and only clears confpwd.
			if (runningType == RunningType.RunningType_Voip) {
				synchronized (outgoingCallIDArray) {
					if (!TextUtils.isEmpty(callid)) {
						outgoingCallIDArray.add(callid);
					}
				}
			}

			// An empty callid is reported as 170009. That code maps to UNKNOWN, and
			// onMakeCallFailed returns runningType to idle.
			if (TextUtils.isEmpty(callid)) {
				// 接口调用失败
				onMakeCallFailed(callid, 170009);
			}

			return callid;
		}
		return null;
	}

	public String getCurrentCall(){
		String callid = NativeInterface.getCurrentCall();
		ECLog4Util.i(TAG, "[NativeCallBackHandler - getCurrentCall] callid: " + callid);
		return callid;
	}
	
	private boolean checkCallToken() {
		return true;
	}

	private void setView(Object obj, Object localView) {
		NativeInterface.setVideoView(obj, localView);
	}

	/**
	 * Logs the network type, then dials in VoIP mode. The connected and reconnect flags are only
	 * logged.
	 */
	public String makeCall(ECDevice.CallType callType, String number) {
		setNetworkType(
				VoiceUtil.transferNetType(mContext), true, false);
		return makeCallByRunningType(callType, number,
				RunningType.RunningType_Voip);
	}

	/**
	 * Queues a call command on the handler that getCallCommandHandler creates on first use.
	 */
	protected void postCommand(Runnable runnable) {
		getCallCommandHandler().postCommand(runnable);
	}

	protected CallCommandHandler getCallCommandHandler() {
		if (callCommandHandler == null) {
			callCommandHandler = new CallCommandHandlerImpl();
		}
		return callCommandHandler;
	}

	protected ECMeetingControlManager getECMeetingControlManager() {
		return ECDeviceControl.getInstance().getECMeetingControlManager();
	}

	/**
	 * 创建对讲会议
	 */
	protected void createInterphoneMeeting(String caller, String[] callees,
			OnCreateInterphoneMeetingListener listener) {
		// A new interphone meeting is refused with the busy error while any call or meeting is
		// active.
		if (runningType != RunningType.RunningType_None) {
			if (null != listener) {
				listener.OnCreateInterphoneMeeting(getBusyError(), null);
			}
			return;
		}
		MeetingManagerImplFactory.getInterPhoneMeetingManagerImpl()
				.createInterphoneMeeting(caller, callees, listener);
	}

	/**
	 * 申请控麦
	 */
	protected void controlMicInInterphoneMeeting(String meetingNo,
			OnControlMicInInterphoneListener listener) {
		// Taking or releasing the mic is allowed only in interphone mode. Any other mode, idle
		// included, gets the busy error.
		if (runningType != RunningType.RunningType_Interphone) {
			if (null != listener) {
				listener.onControlMicState(getBusyError(), null);
			}
			return;
		}
		MeetingManagerImplFactory.getInterPhoneMeetingManagerImpl()
				.controlMicInInterphoneMeeting(meetingNo, listener);
	}

	/**
	 * Uses 175486, the same code that incoming calls are rejected with while busy.
	 */
	private ECError getBusyError() {
		return new ECError(String.valueOf(175486), "客户端当前未处于空闲状态");
	}

	/**
	 * 释放话权
	 */
	protected void releaseMicInInterphoneMeeting(String meetingNo,
			OnReleaseMicInInterphoneListener listener) {
		if (runningType != RunningType.RunningType_Interphone) {
			if (null != listener) {
				listener.onReleaseMicState(getBusyError());
			}
			return;
		}
		MeetingManagerImplFactory.getInterPhoneMeetingManagerImpl()
				.releaseMicInInterphoneMeeting(meetingNo, listener);
	}

	/**
	 * An empty password is logged and ignored. Otherwise the password is AES-encrypted,
	 * Base64-encoded, wrapped as "confpwd=...;" and pushed to the native side with the rest of the
	 * self info.
	 */
	void setConfpwd(String password) {
		if (TextUtils.isEmpty(password)) {
			ECLog4Util.e(TAG,
					"[DeviceImpl - setConfpwd] pwd is null.");
			return;
		}
		confpwd = "confpwd="
				+ Cryptos.toBase64AES("YOUR_CONF_PWD_KEY", password) + ";";
		ECLog4Util.i(TAG,
				"[DeviceImpl - setConfpwd] set conference password.");
		setUserData(2, getSelfInfo());
	}

	/**
	 * 按类型创建多人会议，语音会议的密码加密后保存
	 */
	protected void createMultMeetingByType(ECCreateMeetingParams params,
			ECMultMeetingType meetingType, OnCreateOrJoinMeetingListener listener) {
		// Null params return with no callback. While busy, the listener gets the busy error and no
		// meeting number. For a voice meeting with a password, the password is stored in the user
		// data, and both keywords and password in the params are replaced by its encrypted form.
		if (params == null) {
			return;
		}
		isAutoJoin = params.isAutoJoin();
		ECGeneralMeetingManager meetingManager = MeetingManagerImplFactory
				.getECGeneralMeetingManager();
		if (runningType != RunningType.RunningType_None) {
			listener.onCreateOrJoinMeeting(getBusyError(), null);
		} else {
			if (meetingManager != null) {
				if (!TextUtils.isEmpty(params.getMeetingPwd())
						&& meetingType == ECMultMeetingType.ECMeetingVoice) {
					setConfpwd(params.getMeetingPwd());
					String string = Cryptos.toBase64AES("YOUR_CONF_PWD_KEY",
							params.getMeetingPwd());
					params.setKeywords(string);
					params.setMeetingPwd(string);
				}
				meetingManager.createMultMeetingByType(params,
						meetingType, listener);
			}
		}

	}

	/**
	 * 加入会议带回调（包括加入语音、加入视频会议、加入对讲） 语音会议可以设置会议密码
	 */
	protected void joinMeetingByType(String meetingNo, ECMeetingType meetingType,
			String password, OnCreateOrJoinMeetingListener listener) {
		// A busy error echoes the requested number. A meeting type not matched below does nothing.
		if (runningType != RunningType.RunningType_None) {
			listener.onCreateOrJoinMeeting(getBusyError(), meetingNo);
		} else {
			if (meetingType == ECMeetingType.ECMeetingInterPhone) {
				joinMeetingByInterphone(meetingNo, listener);
			} else if (meetingType == ECMeetingType.ECMeetingVoice) {
				joinMeetingByVoice(meetingNo, password, false, listener);
			} else if (meetingType == ECMeetingType.ECMeetingVideo) {
				joinMeetingByVideo(meetingNo, false, listener);
			}
		}
	}

	/**
	 * The listener is kept for the result posted from handlerVoipEvent or onMakeCallFailed. Unless
	 * bLvc is true, the number is normalized in two ConferenceUtils steps. When it is true, the
	 * number already set through setConfNum is dialed.
	 */
	protected void joinMeetingByVideo(String meetingNo, boolean bLvc,
			OnCreateOrJoinMeetingListener listener) {
		joinMeetingListener = listener;
		clearUserData();
		if (!bLvc) {
			mOriginalConferenceNo = ConferenceUtils
					.getOriginalConferenceNo(meetingNo);
			mOriginalConferenceNo = ConferenceUtils
					.getConferenceNo(mOriginalConferenceNo);
		}
		makeCallByRunningType(CallType.VIDEO,
				mOriginalConferenceNo, RunningType.RunningType_VideoConference);
	}

	/**
	 * Empties slot 2. makeCallByRunningType refills it through resetUserData before dialing.
	 */
	private void clearUserData() {
		if (null != this) {
			setUserData(2, "");
		}
	}

	/**
	 * Like the video join, but in chat-room mode. A non-empty password is stored with setConfpwd
	 * when isLvc is false.
	 */
	protected void joinMeetingByVoice(String meetingNo, String pwd, boolean isLvc,
			OnCreateOrJoinMeetingListener listener) {
		joinMeetingListener = listener;
		clearUserData();
		if (!isLvc) {
			mOriginalConferenceNo = ConferenceUtils
					.getOriginalConferenceNo(meetingNo);
			mOriginalConferenceNo = ConferenceUtils
					.getConferenceNo(mOriginalConferenceNo);
			if (!TextUtils.isEmpty(pwd)) {
				setConfpwd(pwd);
			}
		}

		makeCallByRunningType(CallType.VOICE,
				mOriginalConferenceNo, RunningType.RunningType_ChatRoom);
	}

	protected void setConfNum(String confNo) {
		mOriginalConferenceNo = confNo;
	}

	/**
	 * The interphone number is dialed exactly as given and saved for the confNo key of the result.
	 */
	private void joinMeetingByInterphone(String meetingNo,
			OnCreateOrJoinMeetingListener listener) {
		joinMeetingListener = listener;
		mOriginalConferenceNo = meetingNo;
		clearUserData();
		makeCallByRunningType(CallType.VOICE, meetingNo,
				RunningType.RunningType_Interphone);
	}

	/**
	 * Sets runningType to idle before releasing, so the onCallReleased run inside releaseCall
	 * posts no VoIP released event. Returns false when there was no call to release.
	 */
	protected boolean exitMeeting() {
		runningType = RunningType.RunningType_None;
		if (ccpCallingID != null) {
			releaseCall(ccpCallingID);
			ccpCallingID = null;
			return true;
		}
		return false;
	}

	/**
	 * The listener is stored on the singleton and receives a failure through
	 * EVENT_REQUEST_VIDEO_RESULT. The address is set before the request, and multiViewHashMap is
	 * passed to the native side with each request and cancel. Returns the native result code.
	 */
	protected int requestMemberVideoInVideoMeeting(String remoteSipNo,
			String remoteSipPwd, String password, View remoteView, String ip,
			int port, OnRequestMemberVideoInVideoMeetingListener listener) {
		sInstance.reqListener = listener;
		NativeInterface.SetVideoConferenceAddr(ip);
		return NativeInterface.requestMemberVideo(remoteSipNo, remoteSipPwd,
				password, remoteView, port, multiViewHashMap);
	}

	private OnRequestMemberVideoInVideoMeetingListener reqListener;
	private OnCancelRequestMemberVideoInVideoMeetingListener canReqListener;

	/**
	 * The listener receives a failure through EVENT_STOP_VIDEO_RESPONSE. Returns the native result
	 * code.
	 */
	protected int cancelRequestMemberVideoInVideoMeeting(String remoteSipNo,
			String remoteSipPwd, String password,
			OnCancelRequestMemberVideoInVideoMeetingListener listener) {
		ECLog4Util.d(TAG, "stopMemberVideo remoteSipNo :="
				+ remoteSipNo);
		sInstance.canReqListener = listener;
		return NativeInterface.stopMemberVideo(remoteSipNo, remoteSipPwd,
				password, multiViewHashMap);
	}

	/**
	 * Set the original audio data processing switch
	 * 
	 * @param dwCID
	 * @param enabled
	 *            State(true/false)
	 */
	public void setProcessOriginalDataEnabled(String dwCID, boolean enabled,
			OnProcessOriginalAudioDataListener listener) {
		// The native switch is set first. The listener is stored only when enabling, so disabling
		// keeps the previous listener reference.
		if (sInstance != null) {
			setProcessOriginalDataEnabled(dwCID, enabled);
		}
		if (enabled) {
			processOriginalAudioDataListener = listener;
		}
	}

	private int setProcessOriginalDataEnabled(String callId, boolean enabled) {
		ECLog4Util.i(TAG,
				"[CallControllerManager - setProcessOriginalDataEnabled] callid: "
						+ callId + " , enabled:" + enabled);
		return NativeInterface.setProcessOriginalDataEnabled(callId, enabled);
	}

	protected void setProcessDataEnabled(String dwCID, boolean enabled,
			OnVoipListener.OnCallProcessDataListener listener) {
		// Same pattern for processed audio. The listener set here is the one
		// OnCallProcessDataEvent uses to replace frames.
		if (sInstance != null) {
			setProcessDataEnabled(dwCID, enabled);
		}
		if (enabled) {
			sInstance.onCallProcessDataListener = listener;
		}
	}

	private int setProcessDataEnabled(String callId, boolean enabled) {
		ECLog4Util.i(TAG,
				"[CallControllerManager - setProcessDataEnabled] callid: " + callId
						+ " , enabled:" + enabled);
		return NativeInterface.setProcessDataEnabled(callId, enabled);
	}

	/**
	 * arg1 carries the event code and arg2 an extra integer. After release the handler is null and
	 * the message is dropped.
	 */
	public void sendToTarget(int what, int arg1, int arg2, Object obj) {
		if (uiCallBackHandler != null) {
			Message msg = uiCallBackHandler.obtainMessage(what, arg1, arg2, obj);
			msg.sendToTarget();
		}
	}

	public void setNetworkType(int type, boolean connected, boolean reconnect) {
		ECLog4Util.i(TAG, "[NativeCallBackHandler - setNetworkType] type: "
				+ type + ", connected: " + connected + ", reconnect: "
				+ reconnect);
	}

	/**
	 * If the SDK reports callType as unsupported, failure 175505 (VERSIONNOTSUPPORT) is raised and
	 * the number itself is returned as the callid. Because it is non-empty, the caller stores it
	 * as ccpCallingID and, in VoIP mode, tracks it.
	 */
	public String makeCallMiddle(int callType, String callto) {
		if (!ECControlManager.sInstance.getVersionSupport(callType)) {
			onMakeCallFailed(callto, 175505);
			return callto;
		}
		ECLog4Util.i(TAG, "[NativeCallBackHandler - makeCall] sid: " + callto
				+ " , callType "
				+ (callType == CallType.VOICE.getValue() ? CallType.VOICE : CallType.VIDEO));
		return NativeInterface.makeCall(callType, callto);
	}

	/**
	 * keepingCall is cleared before the native reject so a later makeCall is not treated as
	 * holding a call.
	 */
	public void rejectCall(final String callid, final int reason) {
		if (null != this) {
			keepingCall = false;
			NativeInterface.rejectCall(callid, reason);
		}
	}

	public int setFirewallPolicy(int policy) {
		if (null == this)
			return -1;
		return NativeInterface.SetFirewallPolicy(policy);
	}

	private void handleLogout() {
		Constants.setDeviceLineState(EVENT_LOGOUT); // any state but 0 is OFFLINE
		if (null != mListener) {
			mListener.onLogout();
		}
	}

	/**
	 * Wraps pBuffer and pBlob in a Response element and parses them as a text message. The session
	 * id is the recipient when it starts with "g", for example "g100", and otherwise the sender.
	 * The listener runs on the UI thread.
	 */
	private void handleReceiveMessage(String pBuffer, String pBlob) {
		try {
			ECLog4Util.i("ECSDK", "[NativeCallBackHandler - onTextMessageReceived] " + pBuffer + pBlob);
			StringBuffer body = new StringBuffer("<Response>");
			body.append(pBuffer).append(pBlob).append("</Response>");
			if (mPushVarOrMediaMessageParserImpl != null) {
				final ECMessage message = (ECMessage) mPushTextMessageImpl
						.doParser(
								ParseMatrix.KEY_TEXT_MESSAGE_ARRIVED,
								new ByteArrayInputStream(body.toString()
										.getBytes()));
				message.setDirection(Direction.RECEIVE);
				message.setMsgStatus(MessageStatus.SUCCESS);
				message.setType(Type.TXT);
				String sessionId = message.getTo().startsWith("g") ? message
						.getTo() : message.getForm();
				message.setSessionId(sessionId);
				final OnChatReceiveListener listener = ECControlManager.sInstance.mChatReceiveListener;
				if (listener != null) {
					ECHandlerHelper.postRunOnUI(new Runnable() {
						@Override
						public void run() {
							listener.OnReceivedMessage(message);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like sendToTarget, but arg2 stays 0. Used for Bundle results and recording paths.
	 */
	public void sendTarget(int what, int arg1, Object obj) {
		if (uiCallBackHandler != null) {
			Message msg = uiCallBackHandler.obtainMessage(
					what);
			msg.arg1 = arg1;
			msg.obj = obj;
			msg.sendToTarget();
		}
	}

	/**
	 * Routes call audio to the earpiece in communication mode and sets the voice-call stream to
	 * volume index 5. Errors are printed.
	 */
	private void CloseSpeaker() {
		try {
			AudioManager audioManager = (AudioManager) mContext
					.getSystemService("audio");
			if (audioManager != null) {
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				audioManager.setSpeakerphoneOn(false);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 5, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Changes routing and volume only when the speaker is off, then raises the voice-call stream
	 * to its maximum.
	 */
	private void OpenSpeaker() {
		try {
			AudioManager audioManager = (AudioManager) mContext
					.getSystemService("audio");
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(true);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						audioManager
								.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles EVENT_GENERAL sub-types. Pushed XML messages are routed by their var attribute, and
	 * media or network failures go to the VoIP listener.
	 */
	private void onGeneralEvent(String callid, String param, int type)
			throws Exception {
		switch (type) {
		case GENERAL_EVENT_STATE_EARLYMEDIA:
			break;
		case GENERAL_EVENT_STATE_MESSAGE_COMMAND:

			byte[] dest = new byte[8];
			System.arraycopy(param.getBytes(), 0, dest, 0, dest.length);
			// Drops any text before the first "<", so the attribute search starts at the XML.
			param = formatXml(param);
			// Reads the var attribute in double quotes, or in single quotes when none is found.
			// For example, <Response var="42"> yields "42". The first quote-and-bracket in the
			// text ends the value.
			int prefixStart = param.indexOf("var=\"");
			String prefix = "var=\"";
			String suffix = "\">";
			if (prefixStart == -1) {
				prefix = "var='";
				suffix = "'>";
				prefixStart = param.indexOf(prefix);
			}
			int suffixStart = param.indexOf(suffix);
			String var = param.substring(prefixStart + prefix.length(),
					suffixStart);
			// Non-numeric text becomes -1, which falls outside every range, so the message is
			// ignored.
			int varInt = ECSDKUtils.getInt(var, -1);
			// Instance messages return here. Group-notice, interphone, voice and video meeting
			// ranges each go to their own push handler.
			if (varInt == ParseMatrix.PushVar.VAR_RECEIVE_INSTANCE_MSG) {
				onPushMediaMessageArrived(param);
				return;
			} else if (varInt >= ParseMatrix.GroupPushVar.VAR_APPLY_JOIN_GROUP_MSG
					&& varInt <= ParseMatrix.GroupPushVar.VAR_REPLY_GROUP_APPLY) {
				onPushGroupNoticeMessageArrived(param);
			} else if (varInt >= ParseMatrix.InterphonePushVar.VAR_INTERPHONE_INVITE
					&& varInt <= ParseMatrix.InterphonePushVar.VAR_INTERPHONE_RELEASE_MIC) {
				onPushMeetingMessageArrived(param);
			} else if (varInt >= ParseMatrix.VoiceMeetingPushVar.VAR_CHATROOM_JOIN
					&& varInt <= ParseMatrix.VoiceMeetingPushVar.VAR_CHATROOM_SPEAK_OPT) {
				onPushMeetingMessageArrived(param);
			} else if (varInt >= ParseMatrix.VideoMeetingPushVar.VAR_VIDEO_CONFERENCE_JOIN
					&& varInt <= ParseMatrix.VideoMeetingPushVar.VAR_VIDEO_CONFERENCE_SWITCH
					) {
				onPushMeetingMessageArrived(param);
			}
			break;
		case GENERAL_EVENT_STATE_REMOTE_VIDEO_RATIO:
			break;
		// param begins with the error code before the first ":". For example, "3:camera" reports
		// 3. Text without ":" throws, and eventCallBack logs it.
		case GENERAL_EVENT_STATE_MEDIA_INIT_FAILED: {
			if (ECControlManager.sInstance.onECVoipListener == null) {
				ECLog4Util.e(TAG, "OnVoipListener is null");
				return;
			}
			// 音视频设备初始化失败通知
				ECControlManager.sInstance.onECVoipListener
						.onCallMediaInitFailed(
								callid,
								Integer.parseInt(param.substring(0,
										param.indexOf(":"))));
				break;
		}
		// Both audio and video send failures are reported as the same onFirewallPolicyEnabled
		// notification.
		case GENERAL_EVENT_STATE_AUDIOD_ESTINATION: // 音频数据发送失败
		case GENERAL_EVENT_STATE_VIDEOD_ESTINATION: // 视频数据发送失败
		{
			if (ECControlManager.sInstance.onECVoipListener == null) {
				ECLog4Util.e(TAG, "OnECVoipListener is null");
				return;
			}
			ECControlManager.sInstance.onECVoipListener
					.onFirewallPolicyEnabled();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Parses a pushed meeting message with code 980102 and delivers it by type. If a voice or
	 * video message removes this account, or deletes the meeting in mOriginalConferenceNo,
	 * exitMeeting runs before the listener is told. For example, a delete for "8001" while in
	 * "8001" leaves the meeting first.
	 */
	private void onPushMeetingMessageArrived(String param) {
		try {
			ECLog4Util.i("onPushMeetingMessageArrived", param);
			Response response = ApiParser
					.doParser(
							980102,
							new ByteArrayInputStream(param.getBytes()));
			 if (response instanceof ECInterphoneMeetingMsg) {
				 if(ECControlManager.sInstance.onMeetingListener!=null){
					 ECControlManager.sInstance.onMeetingListener.onReceiveInterphoneMeetingMsg((ECInterphoneMeetingMsg)response);
				 }
			 }else if(response instanceof ECVoiceMeetingMsg){
				 if(response instanceof ECVoiceMeetingDeleteMsg || response instanceof ECVoiceMeetingRemoveMemberMsg){
					 //当前处于会议中,收到解散语音会议通知
					 if(response instanceof ECVoiceMeetingRemoveMemberMsg){
						 ECVoiceMeetingRemoveMemberMsg memberMsg = (ECVoiceMeetingRemoveMemberMsg)response;
						 // A removal counts only when its member equals this account's sid and its
						 // meeting number matches the current one.
						 if(memberMsg!=null && memberMsg.getWho().equals(Constants.getUserAgentConfig().getSid())){
							 String voiceMeetingNo = memberMsg.getVoiceMeetingNo();
							 ECLog4Util.e("chatroom","roomNo="+voiceMeetingNo+"------mOriginalConferenceNo"+mOriginalConferenceNo);
							 if(!TextUtils.isEmpty(voiceMeetingNo) && voiceMeetingNo.equals(mOriginalConferenceNo)){														 
								 exitMeeting();
							 }	
						 }
					 }else{
						 ECVoiceMeetingDeleteMsg deleteMsg = (ECVoiceMeetingDeleteMsg)response;
						 String voiceMeetingNo = deleteMsg.getVoiceMeetingNo();
						 if(!TextUtils.isEmpty(voiceMeetingNo) &&  voiceMeetingNo.equals(mOriginalConferenceNo)){
							exitMeeting();										
						 }	
					 }
					
				 }
				 if(ECControlManager.sInstance.onMeetingListener!=null ){
					 ECControlManager.sInstance.onMeetingListener.onReceiveVoiceMeetingMsg((ECVoiceMeetingMsg)response);
				 }
			 }else if(response instanceof ECVideoMeetingMsg){
				 if(response instanceof ECVideoMeetingDeleteMsg || response instanceof ECVideoMeetingRemoveMemberMsg){
					 //当前处于会议中,收到解散视频会议通知
					 if(response instanceof ECVideoMeetingRemoveMemberMsg){
						 ECVideoMeetingRemoveMemberMsg memberMsg = (ECVideoMeetingRemoveMemberMsg)response;
						 String videoMeetingNo = memberMsg.getVideoMeetingNo();
						 if(memberMsg!=null && memberMsg.getWho().equals(Constants.getUserAgentConfig().getSid())&& !TextUtils.isEmpty(videoMeetingNo) && videoMeetingNo.equals(mOriginalConferenceNo)){														 
							 exitMeeting();
						 }
					 }else{
						 ECVideoMeetingDeleteMsg deleteMsg = (ECVideoMeetingDeleteMsg)response;
						 String videoMeetingNo = deleteMsg.getVideoMeetingNo();
						 if(!TextUtils.isEmpty(videoMeetingNo) &&  videoMeetingNo.equals(mOriginalConferenceNo)){
							 exitMeeting();							
						 }	
					 }
					
				 }
				 if(ECControlManager.sInstance.onMeetingListener!=null ){
					 ECControlManager.sInstance.onMeetingListener.onReceiveVideoMeetingMsg((ECVideoMeetingMsg)response);
				 }
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	private void onPushVideoMeetingMessageArrived(String param){
		
	}
	private void onPushVoiceMeetingMessageArrived(String param){
		
	}
	private void onPushInterphoneMeetingMessageArrived(String param){
		
	}
	/**
	 * A send report passes the message id, text and status (iLength) to mListener. A recording
	 * result posts the file name on iLength 0 and the error code otherwise, and does nothing when
	 * no record listener is registered.
	 */
	private void callbackEvent(int alertID, String pBuffer, String pBlob,
			int iLength) {
		try {
			switch (alertID) {
			case EVENT_MESSAGE_REPORT:
				if (mListener != null) {
					mListener
							.onMessageSendReport(pBuffer, pBlob, iLength);
				}
				break;
			case EVENT_RECORD_CALL_VOICE:
				if (ECControlManager.sInstance.callRecordListener == null) {
					return;
				}
				if (iLength == 0) {
					sendTarget(
							6,
							8236,
							new String(pBlob));
				} else {
					sendToTarget(6, 8237,
							iLength, null);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a pushed instance message and sets its session id with the same "g" prefix rule as
	 * text messages. The message type is left as parsed. Parser errors are printed and nothing is
	 * delivered.
	 */
	private void onPushMediaMessageArrived(String param) {
		if (mPushTextMessageImpl != null) {
			try {
				final ECMessage message = (ECMessage) mPushVarOrMediaMessageParserImpl
						.doParser(
								ParseMatrix.KEY_PUSH_MESSAGE_ARRIVED,
								new ByteArrayInputStream(param.getBytes()));
				message.setDirection(Direction.RECEIVE);
				message.setMsgStatus(MessageStatus.SUCCESS);
				String sessionId = message.getTo().startsWith("g") ? message
						.getTo() : message.getForm();
				message.setSessionId(sessionId);
				final OnChatReceiveListener listener = ECControlManager.sInstance.mChatReceiveListener;
				if (listener != null) {
					ECHandlerHelper.postRunOnUI(new Runnable() {
						@Override
						public void run() {
							listener.OnReceivedMessage(message);
						}
					});
				}
			} catch (CCPXmlParserException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses a pushed group notice with the same parser key and delivers it on the UI thread.
	 */
	private void onPushGroupNoticeMessageArrived(String param) {
		if (mPushTextMessageImpl != null) {
			try {
				final ECGroupNotice message = (ECGroupNotice) mPushVarOrMediaMessageParserImpl
						.doParser(
								ParseMatrix.KEY_PUSH_MESSAGE_ARRIVED,
								new ByteArrayInputStream(param.getBytes()));
				final OnChatReceiveListener listener = ECControlManager.sInstance.mChatReceiveListener;
				if (listener != null) {
					ECHandlerHelper.postRunOnUI(new Runnable() {

						@Override
						public void run() {
							listener.OnReceiveGroupNoticeMessage(message);

						}
					});
				}
			} catch (CCPXmlParserException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the text from the first "<". If there is none, indexOf gives -1 and substring
	 * throws; eventCallBack catches that.
	 */
	String formatXml(String pBlob) {
		return pBlob.substring(pBlob.indexOf("<"), pBlob.length());
	}

	/**
	 * Builds the authorization pair from one timestamp: sig is the MD5 of sub-account id,
	 * sub-account password and timestamp, and Authorization is the Base64 of "id:timestamp".
	 */
	CCPParameters getCCPParameters() {
		String timestamp = VoiceUtil.formatTimestamp(System
				.currentTimeMillis());
		UserAgentConfig uac = Constants.getUserAgentConfig();
		CCPParameters requestData = new CCPParameters();
		String auth = Base64.encode((uac.getSubaccountid() + ":" + timestamp)
				.getBytes());
		requestData.setParamTagKey("CallBack");
		requestData.add("sig", VoiceUtil.md5(uac.getSubaccountid()
				+ uac.getSubpassword() + timestamp));
		requestData.add("Authorization", auth);
		return requestData;
	}

	void postCallback(Runnable runnable) {
		ECHandlerHelper.postRunOnUI(runnable);
	}

	/**
	 * Requests a callback between two numbers over HTTP. A null entity or listener returns with no
	 * callback. Otherwise the listener is called exactly once on the UI thread: transport errors
	 * give 170016, an unparsable reply 170000, and other exceptions the code from
	 * handleSDKRequestException.
	 */
	public void doMakeCallBack(CallBackEntity entity,
			final OnVoipMakeCallBackListener listener) {
		if (entity == null) {
			return;
		}
		resetUserData();
		final String src = entity.getSrc();
		final String dest = entity.getDest();
		final String srcSerNum = entity.getSrcSerNum();
		final String destSerNum = entity.getDestSerNum();
		if (listener == null) {
			ECLog4Util.e(TAG,
					"OnVoipMakeCallBackListener is null");
			return;
		}
		StringBuilder url = Constants.buildSubAccountAuthUrl("Calls/Callback");
		CCPParameters requestData = this.getCCPParameters();
		String standardMDN = ECSDKUtils.getStandardMDN(src);
		requestData.add("from", standardMDN);
		standardMDN = ECSDKUtils.getStandardMDN(dest);
		requestData.add("to", standardMDN);
		requestData.add("fromSerNum", srcSerNum);
		requestData.add("customerSerNum", destSerNum);
		ECLog4Util.i(TAG, requestData.toString());
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(), requestData,
				new InnerRequestListener() {

					@Override
					public void onECRequestException(final CCPException e) {
						e.printStackTrace();
						ECError error = new ECError(String
								.valueOf(170016), e
								.getMessage());
						postMakeCallBackError(error, src, dest);
					}

					@Override
					public void onComplete(String result) {
						try {
							final Response response = ApiParser.doParser(
									980104,
									new ByteArrayInputStream(result.getBytes()));
							if (null != response) {
								ECLog4Util.i(TAG, response.toString());
							}
							if (null == listener) {
								return;
							}
							if (null != listener && null != response) {
								// Success and failure statuses are both forwarded as an ECError
								// carrying the server's code and message.
								if (response.statusCode
										.equals("000000")) {
									postCallback(new Runnable() {
										@Override
										public void run() {
											listener.onMakeCallback(
													new ECError(response.statusCode,
															response.statusMsg), src,
													dest);
										}

									});
								} else {
									postCallback(new Runnable() {
										@Override
										public void run() {
											listener.onMakeCallback(
													new ECError(response.statusCode,
															response.statusMsg), src,
													dest);
										}
									});
								}
							} else {
								ECError error = new ECError(
										String.valueOf(170000),
										"xml解析失败!");
								postMakeCallBackError(error, src, dest);
							}
						} catch (Exception e) {
							int exceptionCode = handleSDKRequestException(e);
							ECError error = new ECError(String
									.valueOf(exceptionCode), e.getMessage());
							postMakeCallBackError(error, src, dest);
						}
					}

					private void postMakeCallBackError(final ECError ecError,
							final String src, final String dest) {
						if (listener != null) {
							postCallback(new Runnable() {
								@Override
								public void run() {
									listener.onMakeCallback(ecError, src, dest);
								}
							});
						}
					}

				});

	}

	/**
	 * Recording needs an active call whose type is voice. makeCallType covers both directions. A
	 * native exception is rethrown as CCPRecordException with its message.
	 */
	public void startVoiceCallRecording(String callId, String fileName)
			throws CCPRecordException {
		if (runningType == RunningType.RunningType_None) {
			throw new CCPRecordException(
					"The current state of the SDK "
							+ runningType
							+ ", there is no calls in progress.");
		} else if (makeCallType != null && makeCallType == CallType.VOICE) {
			try {
				NativeInterface.startRecordVoice(callId, fileName);
			} catch (Exception e) {
				throw new CCPRecordException("Record Voice error ,"
						+ e.getMessage());
			}
		} else {
			throw new CCPRecordException(
					"The current call in progress not Voice , that is "
							+ makeCallType);
		}
	}

	/**
	 * Asks the native side to stop recording; errors are printed and not reported.
	 */
	public void stopVoiceCallRecording(String callId) {
		try {
			NativeInterface.stopRecordVoice(callId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An HTTP exception gives its HTTP status code, an XML parse error 170000, and anything else
	 * 170009.
	 */
	private int handleSDKRequestException(Exception e) {
		e.printStackTrace();
		ECLog4Util.e(TAG, e.getMessage());
		int exceptionCode;
		if (e instanceof CCPHttpException) {
			CCPHttpException ex = (CCPHttpException) e;
			exceptionCode = ex.getStatusCode();
		} else if (e instanceof CCPXmlParserException) {
			exceptionCode = 170000;
		} else {
			exceptionCode = 170009;
		}
		return exceptionCode;
	}

	/**
	 * Drops the singleton and the references it held, and clears the static self info and both
	 * callid lists. With the handler gone, later posts are dropped, and the next getInstance
	 * builds a new instance. Exceptions are ignored.
	 */
	public void release() {
		try {
			mContext = null;
			sInstance = null;
			runningType = null;
			mTelephonyManager = null;
			makeCallType = null;
			incomingCallType = null;
			runningType = null;
			ccpCallingID = null;
			mOriginalConferenceNo = null;
			processOriginalAudioDataListener = null;
			incomingCaller = null;
			callee = null;
			incomingIntent = null;
			uiCallBackHandler = null;
			mMediaManager = null;
			selfName = null;
			selfPhone = null;
			confpwd = null;
			remoteView = null;
			localView = null;
			isIncomingCall = false;
			incomingIntent = null;
			callee = null;
			incomingCaller = null;
			onCallProcessDataListener = null;
			if(voipCallUserInfo !=null){
				voipCallUserInfo = null;
			}
			if (incomingCallIDArray != null) {
				incomingCallIDArray.clear();
			}
			if (outgoingCallIDArray != null) {
				outgoingCallIDArray.clear();
			}
			voipCallUserInfo = null;
			reqListener = null;
			canReqListener = null;
			joinMeetingListener = null;
		} catch (Exception e) {
		}

	}

}
