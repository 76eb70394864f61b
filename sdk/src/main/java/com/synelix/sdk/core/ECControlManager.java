/*
 * Singleton bridge between the app layer and the native call library. getInstance builds one
 * instance, registers eventCallBack as the native callback and sets up audio. connect copies the
 * listeners out of the ECInitialize and opens a log file for the account. It then queries the
 * server over HTTP for the soft-switch address; on a valid reply it sets the network group id and
 * registers with the native stack. Native events come back through eventCallBack to
 * NativeCallBackHandler, which calls the connect-listener methods this class implements, and those
 * post to the app's listeners on the UI thread. The remaining methods log and pass straight
 * through to NativeInterface.
 */
package com.synelix.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.CCP.phone.NativeInterface;
import com.synelix.sdk.ECChatManager;
import com.synelix.sdk.ECDevice;
import com.synelix.sdk.ECError;
import com.synelix.sdk.ECInitialize;
import com.synelix.sdk.OnChatReceiveListener;
import com.synelix.sdk.core.im.IMNativeObject;
import com.synelix.sdk.core.meeting.listener.OnMeetingListener;
import com.synelix.sdk.core.setup.SoftSwitch;
import com.synelix.sdk.core.setup.UserAgentConfig;
import com.synelix.sdk.core.voip.listener.OnTriggerSrtpListener;
import com.synelix.sdk.core.voip.listener.OnVoipListener;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.exception.CCPException;
import com.synelix.sdk.exception.ECClientException;
import com.synelix.sdk.net.AsyncECRequestRunner;
import com.synelix.sdk.net.InnerRequestListener;
import com.synelix.sdk.net.ParseMatrix;
import com.synelix.sdk.net.innerparse.SoftswitchParserManager;
import com.synelix.sdk.platformtools.Base64;
import com.synelix.sdk.platformtools.ECHandlerHelper;
import com.synelix.sdk.platformtools.UserAgentUtils;
import com.synelix.sdk.platformtools.VoiceUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * 负责控制JNI接口的类,所有参数外部调用者需提前准备完毕
 */
public class ECControlManager implements NativeCallBackHandler.InnerOnServerConnectListener {
	private static final String TAG = "ECSDK.ECControlManager";
	/************************************ 关于回调到业务层的参数定义 ***********************************/
	/** 回调状态码参数 */
	public final static String CBSTATE = "com.ccp.phone.cbstate";
	public final static String SENDER = "com.ccp.phone.sender";
	public final static String DEVICES_ARRAY = "com.ccp.phone.devices";
	public final static String DESTIONATION = "com.ccp.phone.destionation";
	public final static String REASON = "com.ccp.phone.reason";
	public final static String MESSAGE = "com.ccp.phone.message";
	public final static String APN = "com.ccp.phone.apn";
	public final static String NS = "com.ccp.phone.ns";
	/** 消息ID */
	public final static String MSGID = "com.ccp.phone.msgid";
	public final static String SELFPHONE = "com.ccp.phone.selfphone";
	public final static String DESTPHONE = "com.ccp.phone.destphone";
	public final static String CLOOPEN_REASON = "com.ccp.phone.cloopenreason";
	/** 媒体处理 */
	public final static String MEDIA_MESSAGE = "com.ccp.phone.mediamsg";
	/** 语音输入当前振幅 */
	public final static String VOICE_AMPLITUDE = "com.ccp.phone.amplitude";

	/**
	 * Holds the last listener given to sendTextMessage. onMessageSendReport only checks it for
	 * null; the report itself goes to ECMessageManager.
	 */
	private ECChatManager.OnSendMessageListener mOnSendMessageListener;
	protected OnChatReceiveListener mChatReceiveListener;
	/**
	 * Created in the constructor with this instance as its listener. eventCallBack forwards every
	 * native event to it, so it must be non-null while native callbacks can arrive.
	 */
	NativeCallBackHandler mNativeCallBackHandler;
	/**
	 * Created on first use by getCallCommandHandler; postCommand routes work through it.
	 */
	CallCommandHandler callCommandHandler;
	protected OnMeetingListener onMeetingListener;
	protected OnVoipListener onECVoipListener;
	/** 呼叫记录上报 */
	protected OnVoipListener.OnCallRecordListener callRecordListener;
	protected OnTriggerSrtpListener onTriggerSrtpListener;
	ECInitialize initialize;
	Context mContext;
	private ECDevice.OnLogoutListener mLogoutListener;
	private ECDevice.OnECDeviceConnectListener mConnectListener;
	UserAgentConfig userAgentConfig;
	/**
	 * Assigned only after initialize() succeeds; volatile so the double-checked lock in
	 * getInstance never sees a half-built instance.
	 */
	public static volatile ECControlManager sInstance = null;
	/**
	 * Result of the last successful soft-switch query; stays null until one succeeds.
	 */
	private SoftSwitch mSwitch;
	/**
	 * Fallback posted by disconnect: if no native logout arrives within 10 seconds, it calls
	 * onLogout itself.
	 */
	private final Runnable disconnect = new Runnable() {
		@Override
		public void run() {
			onLogout();
		}
	};

	/**
	 * If initialize throws, the exception is rethrown and sInstance stays null, so the next call
	 * tries again with a fresh instance. Once an instance exists, later context arguments are
	 * ignored.
	 */
	protected static ECControlManager getInstance(Context context) throws ECClientException {
		if (sInstance == null) {
			synchronized (ECControlManager.class) {
				if (sInstance == null) {
					ECControlManager instance = new ECControlManager(context);
					try {
						instance.initialize();
					} catch (ECClientException e) {
						e.printStackTrace();
						throw e;
					}
					sInstance = instance;

				}
			}
		}
		return sInstance;
	}

	public NativeCallBackHandler getNativeCallBackHandler() {
		return mNativeCallBackHandler;
	}

	private ECControlManager(Context mContext) {
		this.mContext = mContext;
		// Passing this makes native connect, disconnect, logout and send-report events come back
		// to this class.
		mNativeCallBackHandler = NativeCallBackHandler.getInstance(mContext, this);
	    ECLog4Util.v(TAG, "ECControlManager constructor ");
	}

	/**
	 * Call only after getInstance. The listener argument is not used; the result arrives through
	 * the connect listener taken from initialize. userAgentConfig must be set first, because the
	 * log file name and the soft-switch query both read it.
	 */
	public void connect(ECInitialize initialize, final ECDevice.OnInitializeListener listener) {
		this.initialize = initialize;
		this.userAgentConfig = new UserAgentConfig(this.initialize.getInitializeParams());
		this.mChatReceiveListener=this.initialize.getOnChatReceiveListener();
		this.mConnectListener = this.initialize.getOnDeviceConnectListener();
		this.onECVoipListener = this.initialize.getOnECVoipListener();
		this.callRecordListener = this.initialize.getOnCallRecordListener();
		this.onMeetingListener = this.initialize.getOnMeetingListener();
		this.onTriggerSrtpListener = this.initialize.getOnTriggerSrtpListener();
		// The file is named after the sid, so sid 1001 gives 1001.log in the app files dir. A
		// failure to create it is only printed and connect goes on.
		File mLogFile = new File(mContext.getFilesDir(), userAgentConfig.getSid() + ".log");
		try {
			mLogFile.createNewFile();
			ECLog4Util.setOutputPath(mLogFile.getAbsolutePath(), "sdk", userAgentConfig.getSid());
		} catch (IOException e) {
			e.printStackTrace();
		}
		Constants.setUserAgentConfig(this.userAgentConfig);
		this.doQuerySoftSwitchAddress();
	}

	/**
	 * Each call replaces the stored logout listener and arms a new 10-second fallback.
	 */
	public void disconnect(ECDevice.OnLogoutListener listener) {
		this.mLogoutListener = listener;
		NativeInterface.disConnectToCCP();
		ECHandlerHelper.postDelayedRunOnUI(disconnect, 10000L);
	}

	/**
	 * The native side is uninitialized even when no instance is published. Clearing sInstance lets
	 * the next getInstance build and initialize a new one.
	 */
	public void destroy() {
		NativeInterface.unInitialize();
		if (sInstance == null) {
			return;
		}
		this.initialize = null;
		this.userAgentConfig = null;
		this.mNativeCallBackHandler = null;
		this.mConnectListener = null;
		this.mOnSendMessageListener = null;
		this.mChatReceiveListener = null;
		this.mLogoutListener = null;
		this.onECVoipListener = null;
		sInstance = null;
		this.onMeetingListener = null;
		this.onTriggerSrtpListener = null;
	}

	/************************************ 关于JNI接口初始化调用 ************************************/
	protected void initialize() throws ECClientException {
		// Binds the native callback by method name and JNI signature (int, String, byte[], int)
		// returning Object. Renaming eventCallBack or changing its parameters stops every native
		// callback.
		NativeInterface.setCallBackParams(this, "eventCallBack", "(ILjava/lang/String;[BI)Ljava/lang/Object;");
		NativeInterface.setAudioContext(mContext);
		NativeInterface.initialize();
	    NativeInterface.setTraceFlag(false);
	    NativeInterface.setLogLevel(2);
		IMNativeObject.initIMNative();
		/**
		 *  默认开启静音检测(静音压缩)
		 */
		NativeInterface.setDtxEnabled(true);
		
		// Turns on echo cancellation in AECM mode.
		NativeInterface.setAudioConfig(ECDevice.AudioType.AUDIO_EC.getValue(), true, ECDevice.AudioMode.kEcAecm.getValue());
	}

	/**
	 * 回调方法供CAPI回调上层
	 * @param event 事件
	 * @param id 表示一个需要身份ID标识时上报的数据
	 * @param message 一个需要标识数据事件时上报的数据
	 * @param state 状态
	 * @return
	 */
	public Object eventCallBack(int event, String id, byte[] message, int state) {
		// The length is logged only when there is a payload. The second log decodes bytes with the
		// default charset and swallows any failure, so logging cannot stop dispatch.
		if (message != null) {
			ECLog4Util.d(TAG, "[ECCallControllerManager - eventCallBack] event： " + event + " , length : " + message.length + " ,state: " + state);
		}
		try {
			ECLog4Util.d(TAG, "[ECCallControllerManager - eventCallBack]  event: " + event + ", id: " + id +
					", message: " + (message != null ? new String(message) : null) + ", state: " + state);
		} catch (Exception e) {
		}
		// Whatever the handler returns is handed back to the native caller.
		return mNativeCallBackHandler.eventCallBack(event, id, message, state);
	}

	void onNetworkChanged() {
	}

	protected void postCommand(Runnable runnable) {
		getCallCommandHandler().postCommand(runnable);
	}

	protected CallCommandHandler getCallCommandHandler() {
		if (callCommandHandler == null) {
			callCommandHandler = new CallCommandHandlerImpl();
		}
		return callCommandHandler;
	}

	/**
	 * False before any successful query, or when the stored switch fails its own validate().
	 */
	public boolean checkNormalSoftAddress() {
		if (mSwitch != null && mSwitch.validate()) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing until connect has set userAgentConfig.
	 */
	public void doQuerySoftSwitchAddress() {
		if (this.userAgentConfig == null) {
			return;
		}
		doQuerySoftSwitchAddress(this.userAgentConfig.getPrivateCloud(), this.userAgentConfig.getSid(), this.userAgentConfig.getSubaccountid(), this.userAgentConfig.getSubpassword());
	}

	private void doQuerySoftSwitchAddress(String privateCloud, String sid, String subaccountid, String subpwd) {
		// sig is the MD5 of subaccountid + subpwd + timestamp. The Authorization header reuses the
		// same timestamp, so both must be built from mTimes.
		String mTimes = VoiceUtil.formatTimestamp(System.currentTimeMillis());
		StringBuilder mSign = new StringBuilder();
		mSign.append(subaccountid).append(subpwd).append(mTimes);
		String sign = VoiceUtil.md5(mSign.toString());
		// Cleared so the builder can be reused for the Authorization value below.
		mSign.delete(0, mSign.length());
		StringBuilder postUrl = Constants.buildMatrixUrl("Switchs");
		// A private cloud id adds a path segment, e.g. .../Switchs/pc1?sig=....
		if (!TextUtils.isEmpty(privateCloud)) {
			postUrl.append("/").append(privateCloud);
		}
		postUrl.append("?sig=").append(sign);
		// device number
		postUrl.append("&deviceNo=").append(VoiceUtil.createDeviceNo(mContext));
		//Add ua
		postUrl.append("&ua=").append(Base64.encode(UserAgentUtils.getUserAgent(mContext).getBytes()));
		
		// Authorization is Base64 of "subaccountid:timestamp", e.g. "sub1:20240101120000" before
		// encoding.
		mSign.append(subaccountid).append(":").append(mTimes);
		sign = Base64.encode(mSign.toString().getBytes());
		CCPParameters extraParams = new CCPParameters();
		extraParams.add("Authorization", sign);
		boolean isEncrypt = false;
		String method = "GET";
		// For a private cloud the request becomes an encrypted POST and also carries validate and
		// voippwd. The indexOf check always holds when privateCloud was appended above.
		if (!TextUtils.isEmpty(privateCloud) && postUrl.indexOf(privateCloud) != -1) {
			isEncrypt = true;
			method = "POST";
			extraParams.setParamTagKey("Switch");
			extraParams.add("validate", this.userAgentConfig.getValidate());
			extraParams.add("voippwd", this.userAgentConfig.getPassword());
		}
		InnerRequestListener callable = new InnerRequestListener() {
			@Override
			public void onComplete(String responseBody) {
				try {
					// Bodies containing "clpss" are parsed as a multi-address reply; all others as
					// a single address.
					Response response = SoftswitchParserManager.getInstance().doParser(responseBody.contains("clpss") ? ParseMatrix.KEY_MULTI_SOFTSWITCH_ADDRESS : ParseMatrix.KEY_SOFTSWITCH_ADDRESS, new ByteArrayInputStream(responseBody.getBytes()));
					// Failure codes: a null parse gives 170000, a server error passes its own
					// status, and any exception gives 170009. Each reaches onDisconnect on the UI
					// thread.
					if (response == null) {
						ECLog4Util.e(TAG, "get soft address return null.");
						postDisconnectErrorWithMsg(String.valueOf(170000), "返回包体错误");
						return;
					}
					if (response.isError()) {
						ECLog4Util.e(TAG, "get soft address return errors: " + response.statusCode);
						postDisconnectErrorWithMsg(response.statusCode, response.statusMsg);
						return;
					}
					// The cast expects the parser to return a SoftSwitch for both keys; otherwise
					// the catch reports 170009.
					mSwitch = (SoftSwitch) response;
					ECLog4Util.d(TAG, "nwgid " + mSwitch.getNetworkGroupId());
					// The group id is pushed to native before register so the connection uses it.
					NativeInterface.SetNetworkGroupId(mSwitch.getNetworkGroupId());
					//get register and proxiser
					register(mSwitch);
				} catch (Exception e) {
					e.printStackTrace();
					postDisconnectErrorWithMsg(String.valueOf(170009), e.getMessage());
				}
			}

			@Override
			public void onECRequestException(CCPException error) {
				error.printStackTrace();
				// Request-level failures are all mapped to 170016.
				onDisconnectError(170016);
			}
		};
		AsyncECRequestRunner.requestAsyncForEncrypt(postUrl.toString(), extraParams, method, isEncrypt, callable);
	}

	/**
	 * A non-zero native return is reported as 170002. Zero only means registration was posted;
	 * success comes later through onConnect.
	 */
	private void register(SoftSwitch softSwitch) {
		int ret = NativeInterface.connectToCCPWithXML(softSwitch.toXMLBody(), this.userAgentConfig.getSid(), this.userAgentConfig.getPassword(), softSwitch.getControl());
		if (ret != 0) {
			postDisconnectErrorWithMsg(String.valueOf(170002), "注册返回错误码");
		} else {
			ECLog4Util.i(TAG, "[ECCallControllerManager - register] post register, sid: " + this.userAgentConfig.getSid());
		}
	}

	public ECDevice.ECDeviceState getDeviceState() {
		return Constants.getDeviceLineState();
	}

	@Override
	public void onConnect() {
		// The listener is read when the runnable runs, so one cleared by destroy in the meantime
		// is skipped.
		ECHandlerHelper.postRunOnUI(new Runnable() {
			@Override
			public void run() {
				if (mConnectListener != null) {
					ECLog4Util.i(TAG, "onConnect");
					mConnectListener.onConnect();
				}
			}
		});
	}

	@Override
	public void onDisconnectError(int errorCode) {
		postDisconnectErrorWithMsg(String.valueOf(errorCode), "");
	}

	void postDisconnectErrorWithMsg(String errorCode, String errorMsg) {
		final ECError error = new ECError(errorCode, errorMsg);
		ECHandlerHelper.postRunOnUI(new Runnable() {
			@Override
			public void run() {
				if (mConnectListener != null) {
					ECLog4Util.i(TAG, "onDisconnect");
					mConnectListener.onDisconnect(error);
				}
			}
		});
	}

	/** IM消息相关操作 --Start */
	public String sendTextMessage(String to, String text, String userData, ECChatManager.OnSendMessageListener listener) {
		// Only the most recent listener is kept; the native message id is returned to the caller.
		mOnSendMessageListener = listener;
		return NativeInterface.sendTextMessage(to, text, userData);
	}

	@Override
	public void onMessageSendReport(String msgId, String udd, int errorCode) {
		if (mOnSendMessageListener != null) {
			ECMessageManager.getInstance().onMessageSendReport(msgId, udd, errorCode);
		}
	}

	/** IM消息相关操作 --End */

	@Override
	public void onLogout() {
		// Cancels the pending fallback so a native logout is not followed by a second notice from
		// the timer. Runs on the calling thread, not posted to UI.
		ECHandlerHelper.removeCallbacksRunOnUI(disconnect);
		if (mLogoutListener != null) {
			mLogoutListener.onLogout();
		}
	}

	/**
	 * 判断版本支持音频或视频
	 * 
	 * @param mediaTypeMask
	 *            0=语音，1=视频
	 * @return
	 */
	protected boolean getVersionSupport(int mediaTypeMask) {
		// The version is read as '#'-separated items such as "voice=true#video=false"; mask 0
		// reads the voice item, 1 the video item. With mask 1 that gives ["video","false"], so
		// false. An empty version returns true. A missing item, another mask, or an item without
		// '=' ends in the catch and returns false. If an item repeats, the last match wins.
		try {
			String version = getVersion();
			if (TextUtils.isEmpty(version)) {
				return true;
			}
			String[] supports = version.split("#");
			String[] strs = null;
			for (int i = 0; i < supports.length; i++) {
				switch (mediaTypeMask) {
				case 0:
					if (supports[i].startsWith("voice")) {
						strs = supports[i].split("=");
					}
					break;
				case 1:
					if (supports[i].startsWith("video")) {
						strs = supports[i].split("=");
					}
					break;
				}
			}
			return Boolean.valueOf(strs[1]);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 获取当前SDK版本号
	 * 
	 * @return 版本信息
	 */
	public String getVersion() {
		return NativeInterface.getVersion();
	}

	/**
	 * 设置静音
	 * 
	 * @param on
	 *            true|false 是或否
	 * @return
	 */
	public int setMute(boolean on) {
		ECLog4Util.i(TAG, "[ECControllerManager - setMute] on/off: " + on);
		return NativeInterface.setMute(on);
	}

	/**
	 * 获取静音
	 * 
	 * @see #setMute(boolean on)
	 */
	public boolean getMuteStatus() {
		return NativeInterface.getMuteStatus();
	}

	/**
	 * 设置扬声器
	 * 
	 * @param on
	 *            true|false 是或否
	 * @return
	 */
	public int enableLoudsSpeaker(boolean on) {
		ECLog4Util.i(TAG, "[ECControllerManager - enableLoudsSpeaker] enable: " + on);
		return NativeInterface.enableLoudsSpeaker(on);
	}

	/**
	 * 获取扬声器
	 * 
	 * @return
	 * @see #enableLoudsSpeaker(boolean mod)
	 */
	public boolean getLoudsSpeakerStatus() {
		return NativeInterface.getLoudsSpeakerStatus();
	}

	/**
	 * 防火墙 设置穿越策略
	 * 
	 * @return
	 */
	public int setFirewallPolicy(int policy) {
		// Returns -1 when no instance is published, for example after destroy.
		if (sInstance == null) {
			return -1;
		}
		return NativeInterface.SetFirewallPolicy(policy);
	}

	public void setNetworkType(int networkType, boolean connected, boolean isLastConnected) {
		ECLog4Util.i(TAG, "[ECControllerManager - setNetworkType] type: " + networkType + ", connected: " + connected + ", reconnect: " + isLastConnected);
		NativeInterface.setNetworkType(networkType, connected, isLastConnected);
	}

	public String getNetworkStatistic(String callId) {
		return NativeInterface.getNetworkStatistic(callId);
	}

	public Object getLocalVideoSnapshot(String callId) {
		ECLog4Util.i(TAG, "[ECControllerManager - getLocalVideoSnapshot] callid: " + callId);
		return NativeInterface.getLocalVideoSnapshot(callId);
	}

	public Object getRemoteVideoSnapshot(String callId) {
		ECLog4Util.i(TAG, "[ECControllerManager - getRemoteVideoSnapshot] callid: " + callId);
		return NativeInterface.getRemoteVideoSnapshot(callId);
	}

	public int setVideoView(Object oRemoteView, Object oLocalView) {
		// oRemoteView must be non-null, since its class name is logged before the native call.
		ECLog4Util.i(TAG, "[ECControllerManager - setVideoView] view: " + oRemoteView.getClass().getSimpleName());
		return NativeInterface.setVideoView(oRemoteView, oLocalView);
	}

	public int sendDTMF(String callId, char c) {
		ECLog4Util.i(TAG, "[ECControllerManager - sendDTMF] callid: " + callId + " ,dtmf:" + c);
		return NativeInterface.sendDTMF(callId, c);
	}

	public int updateCallMedia(String callId, int mediaType) {
		ECLog4Util.i(TAG, "[ECControllerManager - updateCallMedia] callid: " + callId + ", request: " + mediaType);
		return NativeInterface.updateCallMedia(callId, mediaType);
	}

	public int answerCallMediaUpdate(String callId, int confirm) {
		ECLog4Util.i(TAG, "[ECControllerManager - answerCallMediaUpdate] callid: " + callId + ", action:" + confirm);
		return NativeInterface.answerCallMediaUpdate(callId, confirm);
	}

	/**
	 * 获取自己的VoIP号码
	 * 
	 * @return 自己的VoIP
	 */
	public String getSelfVoip() {
		// Returns "" before connect and after destroy.
		if (this.userAgentConfig != null) {
			return this.userAgentConfig.getSid();
		}
		return "";
	}
}
