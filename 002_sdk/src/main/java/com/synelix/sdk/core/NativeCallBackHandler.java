/*
 * Receives events from the native call engine through eventCallBack and turns them into listener
 * calls for connection, text and push messages, DTMF, call state and call recording. Call-state
 * and recording events are packed into Message objects (what 5 for VoIP, 6 for recording) and
 * posted to UICallBackHandler. Its handleVoIPCallback builds each VoipCall from the shared fields
 * makeCallType, incomingCallType, callee, incomingCaller and isIncomingCall, which
 * makeCallByRunningType and onIncomingCallReceived set beforehand. runningType serves as the busy
 * flag: any value other than None makes new outgoing and incoming calls be refused.
 * incomingCallIDArray and outgoingCallIDArray hold active call ids so onCallReleased only tears
 * down calls this handler tracks. getInstance creates one shared instance and release() discards
 * it.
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

import com.CCP.phone.NativeInterface;
import com.synelix.sdk.ECDevice;
import com.synelix.sdk.ECDevice.CallType;
import com.synelix.sdk.ECDevice.Reason;
import com.synelix.sdk.ECDevice.RunningType;
import com.synelix.sdk.ECError;
import com.synelix.sdk.ECallDirect;
import com.synelix.sdk.OnChatReceiveListener;
import com.synelix.sdk.VoipCall;
import com.synelix.sdk.core.media.MediaManager;
import com.synelix.sdk.core.media.MediaManager.SoundPlaybackListener;
import com.synelix.sdk.core.media.MediaManager.StockSound;
import com.synelix.sdk.core.model.CallBackEntity;
import com.synelix.sdk.core.model.VoipCallUserInfo;
import com.synelix.sdk.core.setup.UserAgentConfig;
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
import com.synelix.sdk.platformtools.ECHandlerHelper;
import com.synelix.sdk.platformtools.ECSDKUtils;
import com.synelix.sdk.platformtools.VoiceUtil;

import java.io.ByteArrayInputStream;
import java.util.LinkedList;

/**
 * <p>
 * Title: 客户端接收回调事件处理器
 * </p>
 */
public class NativeCallBackHandler {

    /**
     * Fed by eventCallBack and callbackEvent: onConnect when a connect event carries status 0,
     * onDisconnectError with any other status, onLogout for event 19, and onMessageSendReport for
     * event 7, whose report text arrives in the dateCreate argument.
     */
    public interface InnerOnServerConnectListener {
        void onConnect();
        void onLogout();
        void onDisconnectError(int errorCode);
        void onMessageSendReport(String messageId , String dateCreate , int msgStates);
    }

    /**
     * Built by the legacy no-argument Handler constructor, so it runs on the Looper of the thread
     * that created NativeCallBackHandler, and that thread must have one. sendTarget and
     * sendToTarget post here, which moves listener calls off the native callback thread.
     */
    public class UICallBackHandler extends Handler {
        private UICallBackHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message but the recording events (what 6), which have their own listener, is
            // dropped while no VoIP listener is registered.
            if (msg.what != 6 && ECControlManager.sInstance.onECVoipListener == null) {
                ECLog4Util.e(TAG, "OnECVoipListener is null");
                return;
            }
            try {
                // what 5: VoIP call events, what 6: call recording events
                switch (msg.what) {
                case 5:
                    if (ECControlManager.sInstance.onECVoipListener == null)
                        return;
                    handleVoIPCallback(msg);
                    break;
                case 6:
                    if (ECControlManager.sInstance.callRecordListener == null)
                        return;
                    handleVoIPCallRecordingCallback(msg);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Exceptions from listener callbacks are caught and printed above, so a single bad
            // event does not stop the handler thread.
            super.handleMessage(msg);
        }

    }

    /**
     * arg1 8236 means a recording finished, with the file path string as obj (posted by
     * callbackEvent when param3 is 0); 8237 means it failed, with the native error code in arg2.
     * Other arg1 values are ignored.
     */
    void handleVoIPCallRecordingCallback(Message msg) {
        switch (msg.arg1) {
        case 8236:
            ECControlManager.sInstance.callRecordListener.onCallRecordDone((String) msg.obj);
            break;
        case 8237:
            ECControlManager.sInstance.callRecordListener.onCallRecordError(msg.arg2);
            break;
        }
    }

    /**
     * A new VoipCall is built for each event. The callid comes from the "callid" key when obj is a
     * Bundle (posted by sendTarget) or from obj itself when it is a String (posted by
     * sendToTarget). For 8206 the string also holds the resolution, so that case parses msg.obj
     * again.
     */
    void handleVoIPCallback(Message msg) {
        Bundle bundle = null;
        String callid = null;
        VoipCall call = new VoipCall();
        if (msg.obj instanceof Bundle) {
            bundle = (Bundle) msg.obj;
            if (bundle.containsKey("callid")) {
                callid = bundle.getString("callid");
            }
        } else if (msg.obj instanceof String) {
            callid = (String) msg.obj;
        }
        switch (msg.arg1) {
        // Posted by onMakeCallFailed and by the busy path of makeCallByRunningType. The busy
        // bundle has no incoming key, so getBoolean returns false and the event is reported as
        // outgoing with makeCallType.
        case 8194:
            Reason failReason = null;
            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_FAILED ");
            if (bundle != null && bundle.containsKey("com.ccp.phone.reason")) {
                failReason = (Reason) bundle.getSerializable("com.ccp.phone.reason");
            }
            // An incoming call that failed (it rang out) keeps its direction and parties.
            boolean incoming = bundle != null && bundle.getBoolean("com.ccp.phone.incoming");
            call.setCallDirect(incoming ? ECallDirect.EIncoming : ECallDirect.EOutgoing);
            call.setCallType(incoming ? incomingCallType : makeCallType);
            call.setCallId(callid);
            call.setEcCallState(ECCallState.ECallFailed);
            // failReason stays null when the bundle lacks the reason key, and getStatus() then
            // throws. handleMessage's catch prints that, and no failure event is delivered.
            call.setReason(failReason.getStatus());
            // Incoming failures name the remote caller and the local account as callee; outgoing
            // failures swap these roles and use the number given to makeCall as callee.
            call.setCaller(incoming ? incomingCaller : ECControlManager.sInstance.getSelfVoip());
            call.setCallee(incoming ? ECControlManager.sInstance.getSelfVoip() : callee);
            ECControlManager.sInstance.onECVoipListener.onCallEvents(call);
            // Clearing the flag lets the next call's events pick the outgoing branch unless
            // another incoming call sets it again.
            if (incoming) {
                isIncomingCall = false;
            }
            break;
        // Only the calling side hears ringback, so alerting is always built as an outgoing call
        // from the local account.
        case 8196:
            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_ALERTING ");
            call.setCallDirect(ECallDirect.EOutgoing);
            call.setCallType(makeCallType);
            call.setCallId(callid);
            call.setEcCallState(ECCallState.ECallAlerting);
            call.setReason(0);
            call.setCaller(ECControlManager.sInstance.getSelfVoip());
            call.setCallee(callee);
            ECControlManager.sInstance.onECVoipListener.onCallEvents(call);
            break;
        case 8197:
            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_ANSWERED ");
            // isIncomingCall decides which side is self: on incoming calls the local account is
            // the callee and incomingCaller is the caller.
            if (isIncomingCall) {
                call.setCallDirect(ECallDirect.EIncoming);
                call.setCallType(incomingCallType);
                call.setCallee(ECControlManager.sInstance.getSelfVoip());
                call.setCaller(incomingCaller);
            } else {
                call.setCallDirect(ECallDirect.EOutgoing);
                call.setCallType(makeCallType);
                call.setCallee(callee);
                call.setCaller(ECControlManager.sInstance.getSelfVoip());
            }
            // handlerVoipEvent has already called CloseSpeaker before posting this answer event,
            // so a video call ends with the speaker on and voice calls stay on the earpiece.
            if (call.getCallType() == CallType.VIDEO) {
                OpenSpeaker();
            }
            call.setCallId(callid);
            call.setEcCallState(ECCallState.ECallAnswered);
            call.setReason(0);
            ECControlManager.sInstance.onECVoipListener.onCallEvents(call);
            break;
        // Built like the answered case, so direction and parties match the call's earlier events.
        case 8198:
            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_PAUSED ");
            if (isIncomingCall) {
                call.setCallDirect(ECallDirect.EIncoming);
                call.setCallType(incomingCallType);
                call.setCallee(ECControlManager.sInstance.getSelfVoip());
                call.setCaller(incomingCaller);
            } else {
                call.setCallDirect(ECallDirect.EOutgoing);
                call.setCallType(makeCallType);
                call.setCallee(callee);
                call.setCaller(ECControlManager.sInstance.getSelfVoip());
            }
            call.setCallId(callid);
            call.setEcCallState(ECCallState.ECallPaused);
            call.setReason(0);
            ECControlManager.sInstance.onECVoipListener.onCallEvents(call);
            break;
        // Same field choice as the local pause case; only the state differs.
        case 8199:
            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_REMOTE_PAUSED ");
            if (isIncomingCall) {
                call.setCallDirect(ECallDirect.EIncoming);
                call.setCallType(incomingCallType);
                call.setCallee(ECControlManager.sInstance.getSelfVoip());
                call.setCaller(incomingCaller);
            } else {
                call.setCallDirect(ECallDirect.EOutgoing);
                call.setCallType(makeCallType);
                call.setCallee(callee);
                call.setCaller(ECControlManager.sInstance.getSelfVoip());
            }
            call.setCallId(callid);
            call.setEcCallState(ECCallState.ECallPausedByRemote);
            call.setReason(0);
            ECControlManager.sInstance.onECVoipListener.onCallEvents(call);
            break;
        // Posted only by onCallReleased, and only while runningType was Voip. Clearing
        // isIncomingCall afterwards resets the direction for the next call.
        case 8200:
            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_RELEASED ");
            if (isIncomingCall) {
                call.setCallDirect(ECallDirect.EIncoming);
                call.setCallType(incomingCallType);
                call.setCallee(ECControlManager.sInstance.getSelfVoip());
                call.setCaller(incomingCaller);
            } else {
                call.setCallDirect(ECallDirect.EOutgoing);
                call.setCallType(makeCallType);
                call.setCallee(callee);
                call.setCaller(ECControlManager.sInstance.getSelfVoip());
            }
            call.setCallId(callid);
            call.setEcCallState(ECCallState.ECallReleased);
            call.setReason(0);
            ECControlManager.sInstance.onECVoipListener.onCallEvents(call);
            isIncomingCall = false;
            break;
        case 8203:
            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_PROCEEDING ");
            call.setCallDirect(ECallDirect.EOutgoing);
            call.setCallType(makeCallType);
            call.setCallId(callid);
            call.setEcCallState(ECCallState.ECallProceeding);
            call.setReason(0);
            call.setCaller(ECControlManager.sInstance.getSelfVoip());
            call.setCallee(callee);
            ECControlManager.sInstance.onECVoipListener.onCallEvents(call);
            break;
        // arg2 is the parsed native result: 0 maps to VIDEO and any other value to VOICE; for
        // example "0" becomes a request to switch to video.
        case 8204:
            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_VIDEO_UPDATE_REQUEST ");
            ECControlManager.sInstance.onECVoipListener.onSwitchCallMediaTypeRequest(callid,
                    msg.arg2 == 0 ? CallType.VIDEO : CallType.VOICE);
            break;
        case 8205:
            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_CALL_VIDEO_UPDATE_RESPONSE ");
            ECControlManager.sInstance.onECVoipListener.onSwitchCallMediaTypeResponse(callid,
                    msg.arg2 == 0 ? CallType.VIDEO : CallType.VOICE);
            break;
        // Example: obj "abc,640x480" gives call id "abc", width 640 and height 480. A payload
        // without a comma or without 'x' throws, the empty catch swallows it, and no ratio event
        // is delivered.
        case 8206:
            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_REMOTE_VIDEO_RATIO ");
            try {
                // payload is "callid,WIDTHxHEIGHT"
                String params = (String) msg.obj;
                if (!TextUtils.isEmpty(params)) {
                    String[] parts = params.split(",");
                    if (parts != null) {
                        ECLog4Util.e(TAG, "VOIP_REMOTE_VIDEO_RATIO == " + parts[0] + " " + parts[1]);
                        String[] resolution = parts[1].split("x");
                        ECControlManager.sInstance.onECVoipListener.onCallVideoRatioChanged(parts[0],
                                Integer.valueOf(resolution[0]), Integer.valueOf(resolution[1]));
                    }
                }
            } catch (Exception e) {
            }
            break;
        // Only logged; no listener is called for this state.
        case 8208:
            ECLog4Util.i(TAG, "UIeventCallBack --------VOIP_MAKECALLBACK ");
            break;
        }
    }

    private Context mContext;
    /**
     * None means idle. makeCallByRunningType stores the requested type, onIncomingCallReceived
     * sets Voip, and onMakeCallFailed and onCallReleased reset it to None.
     */
    private RunningType runningType = RunningType.RunningType_None;
    private static final String TAG = "ECSDK.CallBack";
    /**
     * Receives connect, logout and message-report events; eventCallBack checks it for null before
     * each use.
     */
    private final InnerOnServerConnectListener mListener;
    /**
     * Used by onPushMediaMessageArrived and onPushGroupNoticeMessageArrived with the push-arrived
     * key; its result is cast to ECMessage or ECGroupNotice.
     */
    private final PushArrivedGroupMessageParserImpl mPushVarOrMediaMessageParserImpl;
    /**
     * Parses the text messages of event type 0 in handleReceiveMessage.
     */
    private final PushTextArrivedMessageParserImpl mPushTextMessageImpl;
    /**
     * Event type values that the native layer passes as eventCallBack's first argument; types not
     * matched in its switch go to callbackEvent.
     */
    public static final int EVENT_CONNECT = 1;

    private static final int EVENT_MESSAGE = 0;
    private static final int EVENT_MESSAGE_REPORT = 7;
    private static final int EVENT_GENERAL = 8;
    private static final int EVENT_LOGOUT = 19;

    /**
     * Event type 3 carries a call state in param3, which handlerVoipEvent dispatches using the
     * CALL_STATE values below.
     */
    private static final int EVENT_CALL = 3;
    private static final int EVENT_DTMF_RECEIVED = 4;
    private static final int EVENT_STATE_CALL_VIDEO_RATIO = 18;
    private static final int EVENT_TRANSFER_STATE_STATE_SUCCESS = 0x0d;

    /**
     * These types reach callbackEvent through eventCallBack's fall-through; only 11 triggers any
     * action there.
     */
    private static  final int EVENT_RECORD_CALL_VOICE = 11;
    private static final int EVENT_AUDIO_DATA_PROCESS = 12;
    private static final int EVENT_ORIGINAL_AUDIO_DATA_PROCESS = 14;
    /**
     * onIncomingCallReceived adds an id only when this list is empty. onCallReleased clears a
     * whole list once it finds the released id in it.
     */
    private final LinkedList<String> incomingCallIDArray = new LinkedList<String>();
    /**
     * Filled by makeCallByRunningType only for VoIP runs with a non-empty call id.
     */
    private final LinkedList<String> outgoingCallIDArray = new LinkedList<String>();

    /**
     * param3 sub-codes of EVENT_CALL; 2 and 9 both announce an incoming call, 9 as video.
     */
    private static final int CALL_STATE_MAKE_CALL_FAILED = 1;
    private static final int CALL_STATE_CALL_INCOMING = 2;
    private static final int CALL_STATE_CALL_ALERTING = 3;
    private static final int CALL_STATE_CALL_ANSWERED = 4;
    private static final int CALL_STATE_CALL_PAUSED = 5;
    private static final int CALL_STATE_CALL_REMOTE_PAUSED = 6;
    private static final int CALL_STATE_CALL_RELEASED = 7;
    private static final int CALL_STATE_CALL_TRANSFERRED = 8;
    private static final int CALL_STATE_CALL_VIDEO = 9;
    private static final int CALL_STATE_CALL_PROCEEDING = 0x0a;
    private static final int CALL_STATE_CALL_VIDEO_UPDATE_REQUEST = 0x0b;
    private static final int CALL_STATE_CALL_VIDEO_UPDATE_RESPONSE = 0x0c;
    /**
     * status values of EVENT_GENERAL handled in onGeneralEvent; status 0 has no case there.
     */
    private static final int GENERAL_EVENT_STATE_EARLYMEDIA  = 0;
    private static final int GENERAL_EVENT_STATE_MESSAGE_COMMAND = 1;
    private static final int GENERAL_EVENT_STATE_REMOTE_VIDEO_RATIO = 2;
    private static final int GENERAL_EVENT_STATE_MEDIA_INIT_FAILED = 3;
    private static final int GENERAL_EVENT_STATE_AUDIOD_ESTINATION = 4;
    private static final int GENERAL_EVENT_STATE_VIDEOD_ESTINATION = 5;


    private TelephonyManager mTelephonyManager;
    private MediaManager mMediaManager;

    /**
     * Taken from ECControlManager's initialize config on each incoming call; when it is null the
     * call is not announced and runningType stays None.
     */
    private PendingIntent incomingIntent;
    /**
     * Set by makeCallByRunningType and by onIncomingCallReceived, so startVoiceCallRecording can
     * check the media type of either direction.
     */
    private CallType makeCallType;
    private CallType incomingCallType;
    private String incomingCaller;
    private String callee;
    private UICallBackHandler uiCallBackHandler;

    /**
     * Static, so all instances share it. It is true from onIncomingCallReceived until a release or
     * failure clears it, and it picks direction and parties in handleVoIPCallback.
     */
    private static boolean isIncomingCall = false;
    /**
     * Volatile because native callback threads write it and isKeepingCall reads it from the
     * calling thread. Alerting and answered set it; release, failure and reject clear it.
     */
    private volatile boolean keepingCall = false;
    private String mOriginalConferenceNo;

    public RunningType getRunningType() {
		return runningType;
	}
    
    public CallType getMakeCallType() {
		return makeCallType;
	}
    
    /**
     * confpwd, selfPhone and selfName are joined by getSelfInfo into the user-data string sent to
     * the native layer.
     */
    private String confpwd = "";
    /**
     * Holds "tel=<number>;" after setVoipUserInfo; static, so it lasts across instances until
     * release() nulls it.
     */
    private static String selfPhone = "";
    private static String selfName = "";
    public UICallBackHandler getUiCallBackHandler() {
        return uiCallBackHandler;
    }

    
    /**
     * Passes straight to the native layer and only logs its return code.
     */
    public void pauseCall( String callid){
    	int ret = NativeInterface.pauseCall(callid);
    	ECLog4Util.i(TAG, "pausecall="+ret);
    }

    /**
     * Joins phone, name and password in that order, skipping empty or null parts. Example: phone
     * 123 and nickname Bob give "tel=123;nickname=Bob;"; with nothing set the result is "".
     */
    private String getSelfInfo() {
    	StringBuffer userInfo = new StringBuffer();
    	if (!TextUtils.isEmpty(selfPhone)) {
    		userInfo.append(selfPhone);
    	}
    	if (!TextUtils.isEmpty(selfName)) {
    		userInfo.append(selfName);
    	}
    	if (!TextUtils.isEmpty(confpwd)) {
    		userInfo.append(confpwd);
    	}
    	return userInfo.length() == 0 ? ""  : userInfo.toString();
	}
    
    /**
     * Writes the current self info into native user-data slot 2, the same slot
     * onIncomingCallReceived reads back with getUserData(2).
     */
    private void resetUserData() {
        if(this != null){
        	setUserData(2, getSelfInfo());
        }
    }
    
	private static VoipCallUserInfo voipCallUserInfo;
    /**
     * For incoming video calls the stored remoteView is bound with no preview view before
     * answering; voice calls go straight to the native accept.
     */
    public void acceptCall( String callid) {
    	ECLog4Util.i(TAG, "[NativeCallBackHandler - acceptCall] callid: "+callid);
        if(this != null){
            if (incomingCallType == CallType.VIDEO) {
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
     * Kept so acceptCall and makeCall can rebind the remote view; they pass only remoteView.
     */
    private SurfaceView remoteView;
    private SurfaceView localView;
    /**
     * Both arguments must be SurfaceView or null, else the cast throws ClassCastException; a null
     * showview throws at the log line first.
     */
    protected void setVideoView(Object showview, Object previewview) {
    	ECLog4Util.i(TAG, "[NativeCallBackHandler - setVideoView] view: "+showview.getClass().getSimpleName());
        remoteView = (SurfaceView)showview;
        localView = (SurfaceView)previewview;
     	setView(showview, localView);
     }
     
	/**
	 * Slot 2 is the one used for self info throughout this class.
	 */
	private int setUserData(int set, String userData) {
        return NativeInterface.setUserData(set, userData);
	}
    /**
     * Private because instances come only from getInstance. The context must provide
     * TELEPHONY_SERVICE, and the creating thread's Looper becomes the one UICallBackHandler runs
     * on.
     */
    private NativeCallBackHandler(Context context,
            InnerOnServerConnectListener listener) {
        ECLog4Util.i(TAG, "NativeCallBackHandler init");
        mContext = context;
        mListener = listener;
        mPushVarOrMediaMessageParserImpl = new PushArrivedGroupMessageParserImpl();
        mPushTextMessageImpl = new PushTextArrivedMessageParserImpl();
        uiCallBackHandler = new UICallBackHandler();
        mMediaManager = MediaManager.initialize(context);
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        setUserData(2, getSelfInfo());
    }
    

    /**
     * 设置呼叫参数
     * @param userInfo
     */
    public static void setVoipUserInfo(VoipCallUserInfo userInfo){
    	// A null argument leaves the previous values in place. Example: nickname Bob and phone 123
    	// store "nickname=Bob;" and "tel=123;", which resetUserData sends before the next call.
    	if(userInfo != null){
    		voipCallUserInfo = userInfo;
    		selfName ="nickname="+voipCallUserInfo.getNickName()+";";
    		selfPhone = "tel="+voipCallUserInfo.getPhoneNum()+";";
    	}
    }
    
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile NativeCallBackHandler sInstance = null;

    /**
     * Only the first call's context and listener are used; later arguments are ignored until
     * release() sets sInstance back to null.
     */
    protected static NativeCallBackHandler getInstance(Context context,
            InnerOnServerConnectListener listener) {
        if (sInstance == null) {
            synchronized (NativeCallBackHandler.class) {
                if (sInstance == null) {
                    sInstance = new NativeCallBackHandler(context, listener);
                }
            }
        }
        return sInstance;
    }

	/**
	 * 
	 * @param eventType
	 * <p>0:即时消息
	 * 1:服务器连接事件
	 * 3:电话呼叫事件
	 * 4:语音DTMF消息
	 * 7:消息状态报告
	 * 8:一般事件
	 */
    public Object eventCallBack(int eventType, String actionid, byte[] result,int param3) {
        // Runs on the native callback thread and returns null on every path. The catch keeps
        // exceptions from parsing or listeners out of the native caller, and they are only logged.
        try {
            switch (eventType) {
            case EVENT_MESSAGE:
                // Uses the platform default charset; a null payload throws here and is logged by
                // the catch below.
                String message = new String(result);
                handleReceiveMessage(actionid, message);
                return null;
            case EVENT_CONNECT:
                if (mListener != null) {
                	// The raw status is stored before the listener runs, so listeners can read the
                	// line state: 0 means connected, any other value is passed on as the
                	// disconnect error.
                	Constants.setDeviceLineState(param3);
                    if (param3 == 0) {
                        mListener.onConnect();
                    } else {
                        mListener.onDisconnectError(param3);
                    }
                }
                return null;
            case EVENT_LOGOUT:
                handleLogout();
                return null;
            case EVENT_CALL:
                // new String(null) would throw, so a missing payload is passed on as a null
                // string.
                if(result == null) {
                    handlerVoipEvent(actionid,null,param3);
                }else {
                    handlerVoipEvent(actionid,new String(result),param3);
                }
                return null;
            case EVENT_DTMF_RECEIVED:
                // param3 carries the DTMF character code; for example 49 becomes '1'.
                handlerDTMFReceived(actionid,(char)param3);
                return null;
            case EVENT_GENERAL:
                onGeneralEvent(actionid, new String(result),param3);
                return null;
            case EVENT_MESSAGE_REPORT:
                if(result == null) {
                    callbackEvent(eventType,actionid,null,param3);
                }else {
                    callbackEvent(eventType,actionid,new String(result),param3);
                }
                return null;
            case EVENT_TRANSFER_STATE_STATE_SUCCESS:
            	return null;
            case EVENT_STATE_CALL_VIDEO_RATIO :
            	// Only forwarded during a VoIP run. If "0:" is missing, indexOf returns -1 and the
            	// cut starts at index 1, so the result is the payload minus its first character.
            	if(runningType == RunningType.RunningType_Voip){
            		String ratio = new String(result);
            		// The resolution follows a "0:" marker; the cut starts after the marker.
            		String resolution = ratio.substring(ratio.indexOf("0:")+2, ratio.length());
            		// Posts "callid,resolution", which case 8206 in handleVoIPCallback splits on
            		// ',' and 'x'.
            		sendToTarget(5, 8206, -1, actionid+","+resolution);
            	}
            	return null;
            }
            if (result == null) {
                callbackEvent(eventType, actionid, null, param3);
            } else {
                callbackEvent(eventType, actionid, new String(result), param3);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ECLog4Util.e(TAG,
                    "eventCallBack post error " + e.getMessage());
        }
        return null;
    }

    /**
     * Called directly on the native callback thread, not through UICallBackHandler, so the
     * listener runs on that thread.
     */
    private void handlerDTMFReceived(String actionid, char dtmfCode) {
        
            OnVoipListener onVoipListener = ECControlManager.sInstance.onECVoipListener;
            if ( onVoipListener == null) {
                ECLog4Util.e(TAG, "onVoipListener is null");
                return;
            }
            onVoipListener.onDtmfReceived(actionid,dtmfCode);
            
    }

    /**
     * Turns native call states into UI messages. Integer.parseInt in the video update cases can
     * throw on a null or non-numeric result, and that exception reaches eventCallBack's catch.
     */
    private void handlerVoipEvent(String actionid, String result, int event) throws Exception {
        switch (event) {
        case CALL_STATE_MAKE_CALL_FAILED:
			try {
				// result is the numeric reason as text; a non-numeric value is caught and printed,
				// and no failure is reported.
				onMakeCallFailed(actionid, Integer.parseInt(result));
			} catch (Exception e) {
				e.printStackTrace();
			}
        	break;
        case CALL_STATE_CALL_INCOMING:
        case CALL_STATE_CALL_VIDEO:
        	// Both incoming states share one path; only state 9 marks the call as video.
        	boolean isVideo = event == CALL_STATE_CALL_VIDEO;
        	onIncomingCallReceived(isVideo ? CallType.VIDEO : CallType.VOICE,actionid, result);
        	break;
        case CALL_STATE_CALL_ALERTING: //主叫回铃
        	// The OUTGOING stock sound is queued with 60000 passed as its limit argument; the
        	// answered, failed and released paths stop it through MediaManager.stop.
        	keepingCall = true;
        	mMediaManager.queueSound(StockSound.OUTGOING, 60000, new SoundPlaybackListener() {
             	public void onCompletion() {
             		ECLog4Util.i(TAG, "[NativeCallBackHandler - makeCall]MediaManager.StockSound.OUTGOING onCompletion.");
                 }
             });
        	sendToTarget(5, 8196, -1, actionid);
        	break;
        case CALL_STATE_CALL_ANSWERED: //应答
        	// Stops the ring or ringback before routing audio to the earpiece.
        	keepingCall = true;
         	if (mMediaManager != null) {
				mMediaManager.stop();
			}
         	//容联接听时关闭扬声器。
         	CloseSpeaker();
			Bundle answerBundle = ECCloopenReasonParser.getCloopenReasonBundle(ECCloopenReasonParser.getCloopenReason(0));
			answerBundle.putString("com.ccp.phone.interphone.confNo", mOriginalConferenceNo);
			sendToTarget(5, 8197, -1, actionid);
        	break;
        case CALL_STATE_CALL_PAUSED:
        	// Pause, transfer, proceeding and media-switch states are only forwarded during VoIP
        	// runs; other running types drop them.
        	if(runningType == RunningType.RunningType_Voip){
        		sendToTarget(5, 8198, -1, actionid);
        	}
        	break;
        case CALL_STATE_CALL_REMOTE_PAUSED:
        	if(runningType == RunningType.RunningType_Voip){
        		sendToTarget(5, 8199, -1, actionid);
        	}
        	break;
        case CALL_STATE_CALL_RELEASED:
        	onCallReleased(actionid);
        	break;
        case CALL_STATE_CALL_TRANSFERRED:
        	if(runningType == RunningType.RunningType_Voip){
        		ECLog4Util.i(TAG, "[NativeCallBackHandler - onCallTransfered] "+actionid);
        		// The payload joins call id and result with " ,".
        		sendToTarget(5, 8201, -1, actionid+" ,"+result);
        	}
        	break;
        case CALL_STATE_CALL_PROCEEDING:
        	if(runningType == RunningType.RunningType_Voip){
        		sendToTarget(5, 8203, -1, actionid);
        	}
        	break;
        case CALL_STATE_CALL_VIDEO_UPDATE_REQUEST:
        	if(runningType == RunningType.RunningType_Voip){
        		sendToTarget(5, 8204, Integer.parseInt(result), actionid);
        	}
        	break;
        case CALL_STATE_CALL_VIDEO_UPDATE_RESPONSE:
        	if(runningType == RunningType.RunningType_Voip){
        		sendToTarget(5, 8205, Integer.parseInt(result), actionid);
        	}
        	break;
        }
    }


    /**
     * Local hang-up: after the native release, onCallReleased runs at once instead of waiting for
     * the native released event. When that event arrives later, the id lists are already cleared,
     * so onCallReleased finds no match and does not repeat the teardown.
     */
    public void releaseCall(String actionid) {
        keepingCall = false;
        mOriginalConferenceNo = null;
        if ((this != null) ) {
            releaseCall(actionid,0);
        }
        onCallReleased(actionid);
    }

    /**
     * Only forwards to the native layer; no local state changes here.
     */
    public void releaseCall( String actionid, int reason) {
        ECLog4Util.i(TAG, "[NativeCallBackHandler - releaseCall] callid: "+actionid);
            NativeInterface.releaseCall(actionid, reason);
    }

    /**
     * Maps the native numeric reason to a Reason; unlisted codes stay UNKNOWN and are logged.
     * Example: 175486 becomes BUSY and 175603 becomes DECLINED.
     */
    public void onMakeCallFailed(String actionid, int reason) {
        Reason callReason = Reason.UNKNOWN;
        ECLog4Util.e(TAG, "onMakeCallFailed---reason="+reason);
        switch (reason) {
            case 175710:
                callReason = Reason.MAINACCOUNTPAYMENT;
                break;
            case 175409:
                callReason = Reason.CALLMISSED;
                break;
            case 175603:
                callReason = Reason.DECLINED;
                break;
            case 170014:
                callReason = Reason.OTHERVERSIONNOTSUPPORT;
                break;
            case 701:
                callReason = Reason.MAINACCOUNTPAYMENT;
                break;
            case 0:
                callReason = Reason.UNKNOWN;
                break;
            case 175001:
                callReason = Reason.NOTRESPONSE;
                break;
            case 175002:
                callReason = Reason.AUTHFAILED;
                break;
            case 175404:
                callReason = Reason.NOTFOUND;
                break;
            case 175486:
                callReason = Reason.BUSY;
                break;
            case 175700:
                callReason = Reason.AUTHADDRESSFAILED;
                break;
            case 175488:
                callReason = Reason.MEDIACONSULTFAILED;
                break;
            case 175702:
                callReason = Reason.MAINACCOUNTINVALID;
                break;
            case 175705:
                callReason = Reason.SUBACCOUNTPAYMENT;
                break;
            case 175707:
                callReason = Reason.CONFERENCE_NOT_EXIST;
                break;
            case 175708:
                callReason = Reason.PASSWORD_ERROR;
                break;
            // 未分类错误
            case 175408: // 呼叫超时
                callReason = Reason.TIME_OUT;
                break;
            case 175704: // 主叫号码和被叫号码相同
                callReason = Reason.CALLERSAMECALLED;
                break;
            case 175505:
                callReason = Reason.VERSIONNOTSUPPORT;
                break;
            default:
                ECLog4Util.e(TAG, "[NativeCallBackHandler - onMakeCallFailed] found new reason: "+reason + ", currentyly can't handle.");
                break;
        }

        // Final copy so the busy-tone completion listener can pass the call id to onCallReleased.
        final String callid = actionid;
        keepingCall = false;
        Bundle notifyBundle = ECCloopenReasonParser.getCloopenReasonBundle(
                ECCloopenReasonParser.getCloopenReason(reason, callReason.getValue()));
        notifyBundle.putString("com.ccp.phone.interphone.confNo", mOriginalConferenceNo);
        
        // The running type is kept in a local copy and reset to None, so the branch below can
        // still tell which kind of call failed.
        RunningType type = runningType;
        runningType = RunningType.RunningType_None;
        
        if (type == RunningType.RunningType_Interphone ||type == RunningType.RunningType_ChatRoom
                || type == RunningType.RunningType_VideoConference) {
            // conference-like calls are not reported through the VoIP callback
        }else {
        	
			if (mMediaManager != null) {
				mMediaManager.stop();
			}
        	
        	// Example: a declined call (175603) sets runningType back to Voip while the busy tone
        	// plays, which refuses new calls. When the tone completes, onCallReleased sees Voip
        	// and posts the released event if the id is tracked.
        	if(callReason == Reason.BUSY || callReason == Reason.DECLINED){
        		runningType = RunningType.RunningType_Voip;
        		mMediaManager.queueSound(StockSound.BUSY, new SoundPlaybackListener() {
                 	public void onCompletion() {
                 		ECLog4Util.i(TAG, "[NativeCallBackHandler - makeCall]MediaManager.StockSound.BUSY onCompletion.");
                     	onCallReleased(callid);
                     }
                 });
        	}else if(callReason == Reason.CALLMISSED){
        		// 175409, which the incoming-ring completion passes, lands here. runningType is
        		// set to Voip first so that the onCallReleased call inside releaseCall posts the
        		// released event.
        		runningType = RunningType.RunningType_Voip;
        		releaseCall(actionid);
        	}
        	
            // The bundle is cleared and refilled with the three keys that case 8194 of
            // handleVoIPCallback reads.
            notifyBundle.clear();
            notifyBundle.putString("callid",
                    actionid);
            notifyBundle.putSerializable("com.ccp.phone.reason", callReason);
            notifyBundle.putBoolean("com.ccp.phone.incoming", isIncomingCall);
            if ((this != null) ) {
                sendTarget(
                        5, 8194, notifyBundle);
            }
        }

        ECLog4Util.i(TAG,
                "[NativeCallBackHandler - onMakeCallFailed] callid: "
                        + actionid + ", reason: " + callReason.name());
    }

	/**
	 * upwards turns true only when actionid matches an entry in one of the id lists, or when the
	 * scan throws. When it stays false, only confpwd is cleared. A running type other than Voip is
	 * not reset here.
	 */
	public void onCallReleased(String actionid) {
		ECLog4Util.i(TAG, "[NativeCallBackHandler - onCallReleased] " + actionid);
		boolean upwards = false;
		try {
			synchronized (incomingCallIDArray) {
				// A matching id clears the whole list, not only that entry.
				if (incomingCallIDArray.size() > 0) {
					for (String callid : incomingCallIDArray) {
						if (callid.equals(actionid)) {
							upwards = true;
							incomingCallIDArray.clear();
							ECLog4Util.i(TAG, "[NativeCallBackHandler - onCallReleased] removed incoming callid success, it's "
											+ actionid
											+ ", size = "
											+ incomingCallIDArray.size());
						} else {
							ECLog4Util.i(TAG,
									"[NativeCallBackHandler - onCallReleased] removed incoming callid failed, it's no equals, callid: "
											+ actionid + ", first = " + callid);
						}
					}
				}
			}

			synchronized (outgoingCallIDArray) {
				if (outgoingCallIDArray.size() > 0) {
					for (String callid : outgoingCallIDArray) {
						if (callid.equals(actionid)) {
							upwards = true;
							outgoingCallIDArray.clear();
							ECLog4Util.i(TAG, "[NativeCallBackHandler - onCallReleased] removed outgoing callid success, it's "
											+ actionid
											+ ", size = "
											+ incomingCallIDArray.size());
						} else {
							ECLog4Util.i(TAG,
									"[NativeCallBackHandler - onCallReleased] removed outgoing callid failed, it's no equals, callid: "
											+ actionid + ", first = " + callid);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed scan still counts as a release, so the teardown below still runs.
			upwards = true;
		}
		confpwd = null;
		if (upwards) {
			// The speaker is switched off and the native audio device is released before the call
			// state is reset.
			ECControlManager.sInstance.enableLoudsSpeaker(false);
			NativeInterface.UNInitAudioDevice();
			

			keepingCall = false;
			mOriginalConferenceNo = null;
			mMediaManager.stop();

			ECLog4Util.i(TAG,  "[NativeCallBackHandler - onIncomingCallReceived] Current SDK  runningType "+ runningType.getValue());
			// The released event goes only to VoIP runs, and only here does a successful release
			// return runningType to None.
			if (runningType == RunningType.RunningType_Voip) {
				runningType = RunningType.RunningType_None;
				if (this != null) {
					sendToTarget(5, 8200, -1, actionid);
				}
			}
			ECLog4Util.e(TAG, "[NativeCallBackHandler - onCallReleased] upwards callid: "+ actionid);
			
			// The firewall policy is restored to 1 after every teardown; makeCall sets it to 0 for
			// numbers VoiceUtil.isP2LCallNumber accepts.
			setFirewallPolicy(1);
		}
	}
    
    /**
     * Busy handling comes first: when not idle, the call is rejected with 175486, the code
     * onMakeCallFailed maps to BUSY. If a call id is already tracked, the new call is released
     * instead. Otherwise the id is recorded and the app is told through the PendingIntent.
     */
    public void onIncomingCallReceived( final CallType type,final String actionid, final String caller) {
        ECLog4Util.i(TAG, "[ - onIncomingCallReceived] onIncoming received: Type: "+ type +", callid: "+ actionid + ", caller: " + caller);
        if(runningType != RunningType.RunningType_None){
        	ECLog4Util.i(TAG, "[ - onIncomingCallReceived] Current is not idle , runningType " + runningType.getValue()  + " , then reject.");
            if(this != null){
                rejectCall(actionid, 175486);
            }
            return;
        }
        
        ECLog4Util.i(TAG, "[ - onIncomingCallReceived] Current SDK  runningType "+ runningType.getValue());
        
        try {
			synchronized (incomingCallIDArray) {
				if(incomingCallIDArray.size() > 0){
					// This hangs up the newly arrived callid. Its onCallReleased finds no match,
					// because the list holds the earlier id, which stays tracked.
					releaseCall(actionid);
		        	ECLog4Util.i(TAG, "[ - onIncomingCallReceived] another call incoming, so release another callid: "+ actionid);
		        	return;
				}else{
		        	incomingCallIDArray.add(actionid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

        // Returns after the id was already added to the list, while runningType and isIncomingCall
        // stay unchanged.
        if (isKeepingCall() || isHoldSystemCall()) {
            ECLog4Util.d(TAG, "Currently hold other call, system call or voip call.");
            return;
        } 
            isIncomingCall = true;
            incomingCallType = type;
        	// makeCallType is set too, so startVoiceCallRecording can record an incoming voice
        	// call.
        	makeCallType = type;
            this.incomingIntent = ECControlManager.sInstance.initialize.getPendingIntent();
            if (this.incomingIntent != null) {
            	// Voip is set only when an intent exists, so the app is never left with a busy SDK
            	// it was not told about.
            	runningType = RunningType.RunningType_Voip;
                    Intent intent = new Intent();
                    intent.putExtra("com.ccp.phone.calltype", type);
                    intent.putExtra("com.ccp.phone.callid", actionid);
                    intent.putExtra("com.ccp.phone.caller", caller);
                    
                    incomingCaller = caller;
                    
                    // The remote side's user data is read from native slot 2, split on ';' by
                    // VoiceUtil.split, and attached as a string array extra.
                    String remoteUserData = getUserData(2);
					String[] infos = VoiceUtil.split(remoteUserData, ";");
					if (infos != null) {
						intent.putExtra("com.ccp.phone.remote", infos);
						for (int i = 0; i < infos.length; i++) {
							ECLog4Util.i(TAG, "[NativeCallBackHandler - onIncomingCallReceived] get remote caller params: "+ infos[i] + "\r\n");
						}
                    }
	                try {
	                    this.incomingIntent.send(mContext, 0, intent);
	                	// The ring is queued only after the intent was sent. If its completion
	                	// runs while isIncomingCall is still true, the call is reported as missed
	                	// with 175409.
	                	mMediaManager.queueSound(StockSound.INCOMING, 60000, new SoundPlaybackListener() {
	                		public void onCompletion() {
	                            ECLog4Util.i(TAG, "[NativeCallBackHandler - onIncomingCallReceived]MediaManager.StockSound.INCOMING onCompletion.");
	                            if(isIncomingCall){
	                            	onMakeCallFailed(actionid, 175409);
	                			}
	                        }
	                    });
	                } catch (PendingIntent.CanceledException e) {
	                    ECLog4Util.e(TAG,
	                            "Unable to send PendingIntent for incoming connection: PendingIntent was canceled");
	                }
            }
    }

    public String getUserData(int set) {
        return NativeInterface.getUserData(set);
    }

    /**
     * Only the off-hook state counts, meaning a cellular call is active or dialing; a ringing
     * phone does not block.
     */
    private boolean isHoldSystemCall() {
        if(mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
            return true;
        }
        return false;
    }

    boolean isKeepingCall() {
        return keepingCall;
    }

    /**
     * Check order: busy running type, call token, an active VoIP or cellular call, the 2000 ms
     * gap, then the media setup and the native call. Returns null when busy or blocked, the
     * current call's id when a call is active, or the new native call id.
     */
    String makeCallByRunningType(CallType callType, String number,
            RunningType requestedType) {
        // A second call while one is active is reported as BUSY (175486) with callid "0" rather
        // than being placed; the call in progress keeps its state.
        if(runningType != RunningType.RunningType_None){
            Bundle busyBundle = new Bundle();
            busyBundle.putString("callid", "0");
            busyBundle.putSerializable("com.ccp.phone.reason", Reason.BUSY);
            sendTarget(5, 8194, busyBundle);
            return null;
        }
        if (!checkCallToken()) {
            ECLog4Util.e(TAG,
                    "[NativeCallBackHandler - makeCall] your server capability token forbid your call.");
            // Reported with an empty call id; 175002 maps to AUTHFAILED.
            onMakeCallFailed("", 175002);
            return null;
        }
       
        if (isKeepingCall() || isHoldSystemCall()) {
        	ECLog4Util.e(TAG,  "Currently hold a call.");
            // The existing call's id is returned and nothing new is placed; runningType is left
            // unchanged.
            return getCurrentCall();
        } 
            // Stored before the interval check, so an attempt that then throws has already
            // replaced makeCallType and callee.
            makeCallType = callType;
            callee = number;
            if(this != null){
                // Calls must be at least 2000 ms apart; a faster attempt throws instead of
                // returning. lastCallTime holds the time of the last accepted attempt.
                if(Math.abs(System.currentTimeMillis()-lastCallTime) > 2000){
                	lastCallTime = System.currentTimeMillis();
                }else{
                	throw new RuntimeException("Call intervals not less than 2000s");
                }
                if (callType == CallType.VIDEO) {
                    if (remoteView != null) {
                        setView(remoteView, null);
                        ECLog4Util.i(TAG, "[NativeCallBackHandler -  makeCall] video view has been setting.");
                    } else {
                        ECLog4Util.w(TAG, "[NativeCallBackHandler -  makeCall] video view is null.");
                    }
                }else{
                	if(VoiceUtil.isP2LCallNumber(number)){
                		setFirewallPolicy(0);
                	}
                }
                resetUserData();

                // Set before the native call so that states arriving while it is placed pass the
                // Voip checks in handlerVoipEvent.
                runningType = requestedType;
                String callid = makeCallMiddle(callType.getValue(), number);
                ECLog4Util.i(TAG, "[NativeCallBackHandler - makeCallByRunningType] Current SDK  runningType "+ runningType.getValue());
                // Only VoIP runs are tracked, so releases of other running types never match in
                // onCallReleased.
                if (runningType == RunningType.RunningType_Voip){
                	synchronized (outgoingCallIDArray) {
                		if(!TextUtils.isEmpty(callid))
                			outgoingCallIDArray.add(callid);
					}
                }
                // 170003 has no case in onMakeCallFailed, so it is reported as UNKNOWN and
                // runningType returns to None.
                if(TextUtils.isEmpty(callid)){
                    onMakeCallFailed(callid,170003);
                }
                return callid;
            }else{
            	return null;
            }
    }
    
    public String getCurrentCall() {
    	String actionid = NativeInterface.getCurrentCall();
    	ECLog4Util.i(TAG, "[NativeCallBackHandler - getCurrentCall] callid: "+actionid);
		return actionid;
    }

    private boolean checkCallToken() {
        return true;
    }

    /**
     * The native layer receives both views as plain objects.
     */
    private void setView(Object uivideo, Object uipreview) {
        NativeInterface.setVideoView(uivideo,
                uipreview);
    }

    /**
     * setNetworkType only logs here; the call is then placed as a VoIP run.
     */
    public String makeCall( CallType callType, String number) {
        setNetworkType(VoiceUtil.transferNetType(mContext),true,false);
        return makeCallByRunningType(callType, number, RunningType.RunningType_Voip);
    }

    /**
     * Starts at 0, so the first attempt passes, since the current time is far more than 2000 ms
     * later.
     */
    long lastCallTime = 0;

    protected void postCommand(Runnable command) {
        getCallCommandHandler().postCommand(command);
    }

    /**
     * Created on first use without locking; the field is reused afterwards.
     */
    protected CallCommandHandler getCallCommandHandler() {
        if (null == callCommandHandler) {
            callCommandHandler = new CallCommandHandlerImpl();
        }
        return callCommandHandler;
    }
    
    CallCommandHandler callCommandHandler;
    
    public void setNetworkType (final int type,final boolean connected , final boolean reconnect) {
    	ECLog4Util.i(TAG, "[NativeCallBackHandler - setNetworkType] type: "+type+", connected: "+connected+", reconnect: "+reconnect);
    }
    
    /**
     * Example of an unsupported callType: onMakeCallFailed reports 175505 (VERSIONNOTSUPPORT) and
     * resets runningType to None, then the number itself is returned. makeCallByRunningType then
     * skips tracking because runningType is None, and skips 170003 because the value is not empty.
     */
    public String makeCallMiddle( final int callType, final String number) {

        if (!ECControlManager.sInstance.getVersionSupport(callType)) {
            onMakeCallFailed(number,175505);
            return number;
        }
        
    	ECLog4Util.i(TAG, "[NativeCallBackHandler - makeCall] sid: "+number + " , callType "
                + ((callType == CallType.VOICE.getValue()) ? CallType.VOICE : CallType.VIDEO));

        return NativeInterface.makeCall(callType, number);
    }

    /**
     * Clears keepingCall but leaves runningType and the id lists as they are.
     */
    public void rejectCall( String actionid, int reason) {
        if(this != null){
            keepingCall = false;
            NativeInterface.rejectCall(actionid,reason);
        }
    }

	/**
	 * Returns the native result; onCallReleased sets value 1 after each teardown.
	 */
	public int setFirewallPolicy(int value) {
		if (this == null) {
			return -1;
		}
		return NativeInterface.SetFirewallPolicy(value);
	}
    /**
     * Called for event type 19; without a listener the logout is dropped.
     */
    private void handleLogout() {
        if (mListener != null) {
            mListener.onLogout();
        }
    }

    /**
     * The sender id and body are wrapped in <Response> so the text parser can read them as one XML
     * document. The session id is the recipient when it starts with "g", otherwise the sender.
     * Delivery is posted to the UI thread, and parse errors are only printed.
     */
    private void handleReceiveMessage(String phoneNumber, String message) {
        try {
            ECLog4Util.i("ECSDK", "[NativeCallBackHandler - onTextMessageReceived] " + phoneNumber +  message);
            StringBuffer mXml = new StringBuffer("<Response>");
            mXml.append(phoneNumber).append(message).append("</Response>");
            if (mPushVarOrMediaMessageParserImpl != null) {
                final ECMessage msg = (ECMessage) mPushTextMessageImpl
                        .doParser(
                                ParseMatrix.KEY_TEXT_MESSAGE_ARRIVED,
                                new ByteArrayInputStream(mXml.toString()
                                        .getBytes()));
                msg.setDirection(Direction.RECEIVE);
                msg.setMsgStatus(MessageStatus.SUCCESS);
                msg.setType(Type.TXT);
                msg.setSessionId(msg.getTo().startsWith("g")?msg.getTo():msg.getForm());
                
                final OnChatReceiveListener listener = ECControlManager.sInstance.mChatReceiveListener;
                if(listener != null) {
                    ECHandlerHelper.postRunOnUI(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnReceivedMessage(msg);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves arg2 at 0; used when the payload is a Bundle or a path string.
     */
    public void sendTarget(int commandId, int state, Object value) {
        if (uiCallBackHandler != null) {
            Message msg = uiCallBackHandler.obtainMessage(commandId);
            msg.arg1 = state;
            msg.obj = value;
            msg.sendToTarget();
        }
    }

    /**
     * Like sendTarget but also fills arg2. Both drop the event when uiCallBackHandler is null, as
     * it is after release().
     */
    public void sendToTarget(int commandId, int state, int resultCode, Object value) {
        if (uiCallBackHandler != null) {
            Message msg = uiCallBackHandler.obtainMessage(commandId, state, resultCode, value);
            msg.sendToTarget();
        }
    }

	/**
	 * Routes call audio to the earpiece in communication mode and sets voice-call volume index 5
	 * with no UI flags.
	 */
	private void CloseSpeaker() {
		try {
			AudioManager audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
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
     * Volume is raised to the stream maximum only when the speaker was off. A null AudioManager
     * throws at setMode and is caught.
     */
    private void OpenSpeaker() {
		try {
			AudioManager audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(true);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						audioManager
								.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
						0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Exceptions here, such as a missing ':' in a media-init payload, propagate to eventCallBack's
     * catch.
     */
    private void onGeneralEvent(String actionid, String result,int status)throws Exception {
        switch (status) {
        case GENERAL_EVENT_STATE_MESSAGE_COMMAND:
            byte[] b = new byte[8];
            System.arraycopy(result.getBytes(), 0, b, 0, b.length);

            // Anything before the first '<' is dropped before searching for the var attribute.
            String res = formatXml(result);
            String prefix = "var=\"";
            String suffix = "\">";
            // Double quotes are tried first, then single quotes. Example: "<Msg var='5'>" matches
            // the single-quote pair and extracts "5".
            int beginIndex = res.indexOf(prefix);
            if(beginIndex == -1) {
                prefix = "var='";
                suffix = "'>";
                beginIndex = res.indexOf(prefix);
            }
            int endIndex = res.indexOf(suffix);
            String value = res.substring(beginIndex+prefix.length(), endIndex);
            // -1 is passed as the fallback value for ECSDKUtils.getInt.
            int var = ECSDKUtils.getInt(value, -1);
            // The instant-message var routes to message parsing and the group-notice range to
            // notice parsing; any other var is ignored.
            if (var == ParseMatrix.PushVar.VAR_RECEIVE_INSTANCE_MSG) {
                onPushMediaMessageArrived(res);
                return;
            }
            
            if (var >= ParseMatrix.GroupPushVar.VAR_APPLY_JOIN_GROUP_MSG 
                    && var <= ParseMatrix.GroupPushVar.VAR_REPLY_GROUP_APPLY) {
                onPushGroupNoticeMessageArrived(res);
            }
            break;
          case GENERAL_EVENT_STATE_REMOTE_VIDEO_RATIO:
              break;
        case GENERAL_EVENT_STATE_MEDIA_INIT_FAILED :
        	OnVoipListener onVoipListener = ECControlManager.sInstance.onECVoipListener;
             if ( onVoipListener == null) {
                 ECLog4Util.e(TAG, "OnECVoipListener is null");
                 return;
             }
        	// The error code is the text before the first ':'; for example "5:detail" reports code
        	// 5.
        	onVoipListener.onCallMediaInitFailed(actionid, Integer.parseInt(result.substring(0, result.indexOf(":"))));
        	break;
        case GENERAL_EVENT_STATE_AUDIOD_ESTINATION: 
        // Both the audio and the video destination status raise the same firewall-policy callback.
        case GENERAL_EVENT_STATE_VIDEOD_ESTINATION:
             onVoipListener = ECControlManager.sInstance.onECVoipListener;
             if ( onVoipListener == null) {
                 ECLog4Util.e(TAG, "OnECVoipListener is null");
                 return;
             }
        	 onVoipListener.onFirewallPolicyEnabled();
					//防火墙
        	 break;
        }
       
    }

	/**
	 * Event 7 goes to mListener. Event 11 posts recording success (param3 0, with the result text
	 * as path) or failure (code in arg2) to the UI handler. Other types are ignored, and
	 * exceptions are only printed.
	 */
	private void callbackEvent(int eventType, String actionid, String result,int param3) {
		try {
			switch (eventType) {
			case EVENT_MESSAGE_REPORT:// 消息状态报告

				if (mListener != null) {
					mListener.onMessageSendReport(actionid, result, param3);
				}
				break;
			case EVENT_RECORD_CALL_VOICE:
				if(ECControlManager.sInstance.callRecordListener == null) return ;
				if(param3 == 0){
					sendTarget(6, 8236, new String(result));
				}else {
					sendToTarget(6, 8237, param3, null);
				}
				break;
			case EVENT_AUDIO_DATA_PROCESS:
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Parses the push XML into an ECMessage and fills direction, status and session id the same
     * way as handleReceiveMessage, then posts it to the UI thread.
     */
    private void onPushMediaMessageArrived(String res) {
        if (mPushTextMessageImpl != null) {
            try {
                final ECMessage msg = (ECMessage) mPushVarOrMediaMessageParserImpl
                        .doParser(
                                ParseMatrix.KEY_PUSH_MESSAGE_ARRIVED,
                                new ByteArrayInputStream(res.getBytes()));
                msg.setDirection(Direction.RECEIVE);
                msg.setMsgStatus(MessageStatus.SUCCESS);
                msg.setSessionId(msg.getTo().startsWith("g")?msg.getTo():msg.getForm());

                final OnChatReceiveListener listener = ECControlManager.sInstance.mChatReceiveListener;
                if(listener != null) {
                    ECHandlerHelper.postRunOnUI(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnReceivedMessage(msg);
                        }
                    });
                }
            } catch (CCPXmlParserException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * 收到群组通知消息
     * @param res
     */
    private void onPushGroupNoticeMessageArrived(String res) {
        // The same parser and key as media messages, but the result is cast to ECGroupNotice; a
        // ClassCastException is not caught here and reaches eventCallBack's catch.
        if (mPushTextMessageImpl != null) {
            try {
                final ECGroupNotice msg = (ECGroupNotice) mPushVarOrMediaMessageParserImpl
                        .doParser(
                                ParseMatrix.KEY_PUSH_MESSAGE_ARRIVED,
                                new ByteArrayInputStream(res.getBytes()));
                
                final OnChatReceiveListener listener = ECControlManager.sInstance.mChatReceiveListener;
                if(listener != null) {
                    ECHandlerHelper.postRunOnUI(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnReceiveGroupNoticeMessage(msg);
                        }
                    });
                }
            } catch (CCPXmlParserException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps everything from the first '<' to the end. Input without '<' gives index -1, so
     * substring throws.
     */
    String formatXml(String xml) {
        int indexS = xml.indexOf("<");
        int indexE = xml.length();
        return xml.substring(indexS, indexE);
    }
    
    /**
     * Both values use the same timestamp: Authorization is Base64 of "subaccountid:timestamp", and
     * sig is the MD5 of sub-account id, password and timestamp joined together.
     */
    CCPParameters getCCPParameters(){
		String timeString = VoiceUtil.formatTimestamp(System.currentTimeMillis());
		UserAgentConfig userAccount = Constants.getUserAgentConfig();
		CCPParameters params = new CCPParameters();
		String base64 = Base64.encode((userAccount.getSubaccountid() + ":"+timeString).getBytes());
		params.setParamTagKey("CallBack");
		params.add("sig", VoiceUtil.md5(userAccount.getSubaccountid() +  userAccount.getSubpassword() +timeString));
		params.add("Authorization",base64);
		return params;
    }
    
    /**
     * Moves listener callbacks onto the UI thread.
     */
    void postCallback(Runnable r){
    	ECHandlerHelper.postRunOnUI(r);
    }
    
    /**
     * A null entity returns without any callback. resetUserData runs before the listener check, so
     * it happens even when the method then returns for a null listener. The HTTP post sends from
     * and to in standard number form plus both serial numbers.
     */
    public void doMakeCallBack(final CallBackEntity mCallBackEntity,final OnVoipMakeCallBackListener listener){
		if(mCallBackEntity == null){
			return;
		}
		this.resetUserData();
		final String src = mCallBackEntity.getSrc();
		final String dest = mCallBackEntity.getDest();
		final String srcSerNum = mCallBackEntity.getSrcSerNum();
		final String destSerNum = mCallBackEntity.getDestSerNum();
        if (listener == null) {
            ECLog4Util.e(TAG, "OnVoipMakeCallBackListener is null");
            return;
        }
	
    	StringBuilder url = Constants.buildSubAccountAuthUrl("Calls/Callback");
    	CCPParameters params = getCCPParameters();
		params.add("from", ECSDKUtils.getStandardMDN(src));
		params.add("to", ECSDKUtils.getStandardMDN(dest));
		params.add("fromSerNum", srcSerNum);
		params.add("customerSerNum", destSerNum);
    	// Results are posted to the UI thread: request failures as 170016, an unparsable or null
    	// response as 170000, other parsing errors with the code from handleSDKRequestException,
    	// and any parsed status, including success "000000", as the server's code and message.
    	AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(), params,
    			new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException e) {
						e.printStackTrace();
						ECError error = new ECError(String.valueOf(170016), e.getMessage());
						postMakeCallBackError(error,src,dest);
					}

					@Override
					public void onComplete(String result) {
						try {
							final Response response = ApiParser.doParser(
									980104,
									new ByteArrayInputStream(result.getBytes()));
							if(response != null) {
								ECLog4Util.i(TAG, response.toString());
							}
							if (listener != null) {
								if (listener == null || response == null) {
									ECError error = new ECError(String.valueOf(170000), "xml解析失败!");
									postMakeCallBackError(error,src,dest);
								} else {
									if (response.statusCode.equals("000000")) {
										postCallback(new Runnable() {
											@Override
											public void run() {
												listener.onMakeCallback(new ECError(response.statusCode,response.statusMsg), src, dest);
											}
										});
									} else {
										postCallback(new Runnable() {
											@Override
											public void run() {
												listener.onMakeCallback(new ECError(response.statusCode,response.statusMsg), src, dest);
											}
										});
									}
								}
							}
						} catch (Exception e) {
							int code = handleSDKRequestException(e);
							ECError error = new ECError(String.valueOf(code), e.getMessage());
							postMakeCallBackError(error,src,dest);
						}

					}
					
					
					// Posts the error to the UI thread with the src and dest captured from
					// doMakeCallBack.
					private void postMakeCallBackError(final ECError ecError,final String source,final String destination) {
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
	 * 开始录音
	 * @param callid
	 * @param path
	 * @throws CCPRecordException 
	 */
    
    public void startVoiceCallRecording(String callid,String path) throws CCPRecordException {
		// Requires a running call whose makeCallType is VOICE; otherwise, or if the native call
		// throws, a CCPRecordException explains why.
		if(runningType == RunningType.RunningType_None){
			throw new CCPRecordException("The current state of the SDK " + runningType  + ", there is no calls in progress.");
		}
    	if(makeCallType != null && makeCallType == CallType.VOICE){
    		try {
				NativeInterface.startRecordVoice(callid,path);
			} catch (Exception e) {
				throw new CCPRecordException("Record Voice error ," + e.getMessage());
			}
    	}else{
    		throw new CCPRecordException("The current call in progress not Voice , that is "+makeCallType);
    	}
    }
    
    /**
     * Native errors are only printed; the recording result arrives later through event 11.
     */
    public void stopVoiceCallRecording( final String callid){
    	try {
			NativeInterface.stopRecordVoice(callid);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Maps request failures to SDK codes: the HTTP status for CCPHttpException, 170000 for XML
	 * parse errors, and 170009 for anything else.
	 */
	private int handleSDKRequestException(Exception e) {
		e.printStackTrace();
		ECLog4Util.e(TAG, e.getMessage());
        int code = 170009;
        if(e instanceof CCPHttpException) {
            CCPHttpException ce = (CCPHttpException) e;
            code = ce.getStatusCode();
        }else if(e instanceof CCPXmlParserException) {
            code = 170000;
        }
		return code;
	}
	
	/**
	 * Drops context, handler and call state, clears both id lists, and nulls sInstance so the next
	 * getInstance builds a new handler. Afterwards sendTarget and sendToTarget do nothing on this
	 * instance. The static selfName and selfPhone become null, which getSelfInfo skips. Exceptions
	 * are swallowed.
	 */
	public void release() {
		 try {
			 mContext = null;
			 runningType = null;
			 mTelephonyManager = null;
			 makeCallType = null;
			 incomingCallType = null;
			 runningType = null;
			 incomingIntent = null;
			 uiCallBackHandler = null;
			 mMediaManager = null;
			 selfName = null;
			 selfPhone = null;
			 confpwd = null;
			 remoteView = null;
			 localView = null;
			 isIncomingCall = false;
			 callee = null;
			 incomingCaller = null;
			 
			 if(voipCallUserInfo != null){
				 voipCallUserInfo = null;
			 }
			 if(incomingCallIDArray != null){
				 incomingCallIDArray.clear();
			 }
			 if(outgoingCallIDArray != null){
				 outgoingCallIDArray.clear();
			 }
			 voipCallUserInfo = null;
			sInstance = null;
		} catch (Exception e) {
		}
	}
	
	
}
