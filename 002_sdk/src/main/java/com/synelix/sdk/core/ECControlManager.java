/*
 * Singleton that ties the app-facing SDK calls to the native NativeInterface engine. The caller
 * sequence is getInstance (native init and callback registration), then connect, which stores the
 * listeners and user-agent settings, opens a per-sid log file and fetches the soft-switch address
 * over HTTP. The parsed SoftSwitch is then handed to the native connect call. Native events come
 * back through eventCallBack and are forwarded to NativeCallBackHandler, which reports connect,
 * disconnect, logout and send results back to this class as its InnerOnServerConnectListener.
 * Those results are posted to the listeners stored in connect. The remaining methods mostly log
 * and forward one call to NativeInterface.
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
import com.synelix.sdk.core.setup.SoftSwitch;
import com.synelix.sdk.core.setup.UserAgentConfig;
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

public class ECControlManager implements NativeCallBackHandler.InnerOnServerConnectListener {
    /**
     * LOG TAG
     */
    private static final String TAG = "ECSDK.ECControlManager";

    /**
     * Volatile so the double-checked read in getInstance never sees a partly built manager;
     * destroy sets it back to null.
     */
    public static volatile ECControlManager sInstance = null;

    /**
     * Options from the last connect call; userAgentConfig is derived from its initialize params.
     */
    ECInitialize initialize;

    Context mContext;
    NativeCallBackHandler mNativeCallBackHandler;
    /**
     * Created on first use by getCallCommandHandler.
     */
    CallCommandHandler callCommandHandler;

    private ECDevice.OnECDeviceConnectListener mConnectListener;
    private ECChatManager.OnSendMessageListener mOnSendMessageListener;
    /**
     * 注销回调
     */
    private ECDevice.OnLogoutListener mLogoutListener;

	public static final String DEVICES_ARRAY = "com.ccp.phone.devices";
	public static final String DESTIONATION = "com.ccp.phone.destionation";
	public static final String REASON = "com.ccp.phone.reason";
	public static final String SENDER = "com.ccp.phone.sender";
	public static final String MESSAGE = "com.ccp.phone.message";
	public static final String APN = "com.ccp.phone.apn";
	public static final String NS = "com.ccp.phone.ns";
	public static final String MSGID = "com.ccp.phone.msgid";
	public static final String SELFPHONE = "com.ccp.phone.selfphone";
	public static final String DESTPHONE = "com.ccp.phone.destphone";
	public static final String CBSTATE = "com.ccp.phone.cbstate";
	public static final String CLOOPEN_REASON = "com.ccp.phone.cloopenreason";
	public static final String MEDIA_MESSAGE = "com.ccp.phone.mediamsg";
	public static final String VOICE_AMPLITUDE = "com.ccp.phone.amplitude";

    protected OnChatReceiveListener mChatReceiveListener;
    protected OnVoipListener onECVoipListener;
    protected OnVoipListener.OnCallRecordListener callRecordListener;

    /**
     * Creates the singleton under a class lock and publishes it only after initialize() succeeds.
     * If native setup throws, sInstance stays null and the exception goes to the caller, so a
     * later call retries. Later calls ignore their context argument and return the existing
     * instance.
     */
    protected static ECControlManager getInstance(Context context) throws ECClientException {
        if(sInstance == null) {
            synchronized (ECControlManager.class) {
                if (sInstance == null) {
                    ECControlManager instance = new ECControlManager(context);
                    try{
                        instance.initialize();
                    }catch(ECClientException e){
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


    private ECControlManager(Context context) {
        mContext = context;
        // Passes this manager as the listener, which is how onConnect, onDisconnectError, onLogout
        // and onMessageSendReport get called.
        this.mNativeCallBackHandler = NativeCallBackHandler.getInstance(context , this);
        ECLog4Util.v(TAG, "ECControlManager constructor ");
    }
    
    UserAgentConfig userAgentConfig;
    /**
     * Must run after getInstance, since it relies on the native layer already being initialised.
     * The query it starts at the end is asynchronous, so the result arrives later through
     * mConnectListener (onConnect or onDisconnect) rather than as a return value. The listener
     * argument is not stored.
     */
    public void connect(ECInitialize init, ECDevice.OnInitializeListener listener){
    	initialize = init;
    	userAgentConfig = new UserAgentConfig(initialize.getInitializeParams());
    	mChatReceiveListener = initialize.getOnChatReceiveListener();
    	mConnectListener = initialize.getOnDeviceConnectListener();
    	onECVoipListener = initialize.getOnECVoipListener();
    	callRecordListener = initialize.getOnCallRecordListener();
    	
    	{
            File logDir = mContext.getFilesDir();
            // The log file is named after the sid in the app's private files directory, for
            // example sid "8001" gives "8001.log". An IOException is only printed and connecting
            // still goes ahead.
            final String fileName = userAgentConfig.getSid() + ".log";
            File file = new File(logDir, fileName);
            try {
            	file.createNewFile();
				ECLog4Util.setOutputPath(file.getAbsolutePath(),"sdk", userAgentConfig.getSid());
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    	
    	// Stored before the soft-switch request, which builds its URL through
    	// Constants.buildMatrixUrl.
    	Constants.setUserAgentConfig(userAgentConfig);
    	/** 调用软交换配置接口，获得Response*/
    	doQuerySoftSwitchAddress();
    }
    
    /**
     * Starts native logout and schedules the disconnect runnable 10 seconds later as a fallback. A
     * real logout confirmation that arrives first reaches onLogout, which cancels that pending
     * runnable.
     */
    public void disconnect(ECDevice.OnLogoutListener listener) {
        this.mLogoutListener = listener;
        NativeInterface.disConnectToCCP();
        /** 如果10s内仍未收到注销确认,直接强制完成 */
        ECHandlerHelper.postDelayedRunOnUI(disconnect, 1000 * 10);
    }


	/**
	 * Native uninitialise runs even when no instance is published. The rest clears listeners and
	 * configuration so callbacks after destroy find null listeners. callCommandHandler and mSwitch
	 * are left as they are.
	 */
	public void destroy() {
		NativeInterface.unInitialize();

		if(sInstance == null) {
			return;
		}
		initialize = null;
        userAgentConfig = null;
        mNativeCallBackHandler = null;
        mConnectListener = null;
        mOnSendMessageListener = null;

        mChatReceiveListener = null;
        mLogoutListener = null;
        onECVoipListener = null;
		sInstance = null;
	}

    protected void initialize() throws ECClientException {
        // The native side finds the callback by this method name and JNI signature, which matches
        // eventCallBack(int, String, byte[], int) returning Object. Renaming that method or
        // changing its parameters breaks native event delivery.
        NativeInterface.setCallBackParams(this,
                "eventCallBack", "(ILjava/lang/String;[BI)Ljava/lang/Object;");
        // The callback and audio context are registered before NativeInterface.initialize().
        NativeInterface.setAudioContext(mContext);
        
        NativeInterface.initialize();
        NativeInterface.setTraceFlag(false);
        NativeInterface.setLogLevel(2);
        IMNativeObject.initIMNative();
        
        /**
         * 开启DTX
         */
        NativeInterface.setDtxEnabled(true);
        
        /**
         * 开启回声抵消(AECM)
         */
        NativeInterface.setAudioConfig(ECDevice.AudioType.AUDIO_EC.getValue(), true, ECDevice.AudioMode.kEcAecm.getValue());
    }

	/**
	 * Native层回调入口,交由NativeCallBackHandler分发处理
	 */
	public Object eventCallBack(int eventType, String id, byte[] obj,int state) {
		// Only logged when a payload exists; the second log below also covers a null payload.
		if(obj != null)
			ECLog4Util.d(TAG, "[ECCallControllerManager - eventCallBack] event： " + eventType + " , length : " +
				obj.length+" ,state: " + state);
		
		// The payload is decoded with the platform default charset for logging only. Any exception
		// from building the log line is swallowed so it cannot stop the event from being
		// forwarded.
		try {
			ECLog4Util.d(TAG,
					"[ECCallControllerManager - eventCallBack]" + 
					"  event: " + eventType +
							", id: " + id +
							", message: " + (obj == null ? null : new String(obj)) + 
							", state: " + state
							);
		} catch (Exception e) {
		}
		
		// The handler's return value goes straight back to the native caller.
		return mNativeCallBackHandler.eventCallBack(eventType, id, obj, state);
	}

    void onNetworkChanged() {
    }

    /**
     * Runs the command through the lazily created CallCommandHandlerImpl.
     */
    protected void postCommand(Runnable command) {
        getCallCommandHandler().postCommand(command);
    }

    protected CallCommandHandler getCallCommandHandler() {
        if(callCommandHandler == null) {
            callCommandHandler = new CallCommandHandlerImpl();
        }
        return callCommandHandler;
    }

    private SoftSwitch mSwitch;
    /**
     * False until a soft-switch response has been parsed, then whatever SoftSwitch.validate()
     * reports for it.
     */
    public boolean checkNormalSoftAddress() {
        if(mSwitch == null) {
            return false;
        }
        if(mSwitch.validate()) {
            return true;
        }
        return false;
    }

    /**
     * 获取软交换地址并且连接
     */
    public void doQuerySoftSwitchAddress() {
        // Without a prior connect there are no credentials, so nothing is requested and no
        // listener is told.
        if(null == userAgentConfig) {
            return;
        }
        doQuerySoftSwitchAddress(userAgentConfig.getPrivateCloud(), userAgentConfig.getSid(), userAgentConfig.getSubaccountid(), userAgentConfig.getSubpassword());
    }

    /**
     * Builds the "Switchs" URL. When a private cloud is given, "/pCloud" is appended. The query
     * string carries sig = md5(subaccountid + subpassword + timestamp), the device number and the
     * Base64 user agent. The Authorization header is Base64 of "subaccountid:timestamp", for
     * example "abc:T" for sub-account "abc" at timestamp T.
     */
    private void doQuerySoftSwitchAddress(String pCloud ,final String sid, final String subaccountid, final String subpassword) {
        String timestamp = VoiceUtil.formatTimestamp(System.currentTimeMillis());
        StringBuilder builder = Constants.buildMatrixUrl("Switchs");
        if(!TextUtils.isEmpty(pCloud)) {
           builder.append("/").append(pCloud);
        }
        String msgSig = VoiceUtil.md5(subaccountid + subpassword + timestamp);
        builder.append("?sig=").append(msgSig);
		builder.append("&deviceNo=").append(VoiceUtil.createDeviceNo(mContext));
		builder.append("&ua=").append(Base64.encode(UserAgentUtils.getUserAgent(mContext).getBytes()));

        String authorization = Base64.encode((subaccountid + ":" + timestamp).getBytes());
        String url = builder.toString();
        CCPParameters encryProtoEntity = new CCPParameters();
        encryProtoEntity.add("Authorization", authorization);
        String method ="GET";
        boolean forEncrypt = false;
        // pCloud was appended above whenever it is non-empty, so this holds for every
        // private-cloud request. Those requests switch from a plain GET to an encrypted POST
        // tagged "Switch" that also carries validate and the VoIP password.
        if(!TextUtils.isEmpty(pCloud) && builder.indexOf(pCloud) != -1) {
            forEncrypt = true;
            method = "POST";
            encryProtoEntity.setParamTagKey("Switch");
            encryProtoEntity.add("validate", userAgentConfig.getValidate());
            encryProtoEntity.add("voippwd", userAgentConfig.getPassword());
        }

        AsyncECRequestRunner.requestAsyncForEncrypt(url, encryProtoEntity, method, forEncrypt,new InnerRequestListener() {

			@Override
			public void onECRequestException(CCPException e) {
				e.printStackTrace();
				// A transport failure reaches the connect listener as disconnect code 170016.
				onDisconnectError(170016);
			}

			@Override
			public void onComplete(String response) {
				try {
                    // A body containing "clpss" is parsed as a multi-address reply; any other body
                    // uses the single-address key.
                    Response resultResponse = SoftswitchParserManager.getInstance().doParser(
                    		response.contains("clpss") ? ParseMatrix.KEY_MULTI_SOFTSWITCH_ADDRESS : ParseMatrix.KEY_SOFTSWITCH_ADDRESS, new ByteArrayInputStream(response.getBytes()));
                    // Errors go to the listener by case: 170000 for a null parse result, the
                    // server's statusCode and statusMsg when it reports an error, and 170009 with
                    // the exception message for any thrown exception.
                    if (resultResponse == null) {
						ECLog4Util.e(TAG, "get soft address return null.");
                        postDisconnectErrorWithMsg(String.valueOf(170000), "返回包体错误");
                        return;
                    }
                    if (resultResponse.isError()) {
						ECLog4Util.e(TAG, "get soft address return errors: " + resultResponse.statusCode);
                        postDisconnectErrorWithMsg(resultResponse.statusCode, resultResponse.statusMsg);
                        return;
                    }
                    // The parser's result for these keys is cast to SoftSwitch, and its network
                    // group id is set on the native layer before registering.
                    mSwitch = (SoftSwitch) resultResponse;
					ECLog4Util.d(TAG, "nwgid " + mSwitch.getNetworkGroupId());
                    NativeInterface.SetNetworkGroupId(mSwitch.getNetworkGroupId());
                    register(mSwitch);
					return;
                } catch (Exception e) {
                    e.printStackTrace();
                    postDisconnectErrorWithMsg(String.valueOf(170009), e.getMessage());
                }
			}
        });
    }
    
    /**
     * A non-zero return from the native connect is reported as 170002. A zero return is only
     * logged here.
     */
    private void register(SoftSwitch softSwitch) {
    	int ret = NativeInterface.connectToCCPWithXML(softSwitch.toXMLBody(), userAgentConfig.getSid(),
                userAgentConfig.getPassword(), softSwitch.getControl());
        if (ret != 0) {
        	postDisconnectErrorWithMsg(String.valueOf(170002), "注册返回错误码");
        	return;
        }
		ECLog4Util.i(TAG, "[ECCallControllerManager - register] post register" + 
    	", sid: " + userAgentConfig.getSid());
    }
    
    public ECDevice.ECDeviceState getDeviceState() {
    	return Constants.getDeviceLineState();
    }


	@Override
	public void onConnect() {
		ECHandlerHelper.postRunOnUI(new Runnable() {
			@Override
			public void run() {
				if(mConnectListener != null) {
					ECLog4Util.i(TAG, "onConnect");
					mConnectListener.onConnect();
				}
			}
		});
	}

	@Override
	public void onDisconnectError(int code) {
		// Integer codes are reported with an empty message, the same path as the string-coded HTTP
		// errors.
		postDisconnectErrorWithMsg(String.valueOf(code), "");
	}

    /**
     * ECError is built before posting, so the runnable only reads final data. A null
     * mConnectListener, for example after destroy, drops the error.
     */
    void postDisconnectErrorWithMsg(String code, String msg) {
    	final ECError er = new ECError(code, msg);
		ECHandlerHelper.postRunOnUI(new Runnable() {
			@Override
			public void run() {
				if(mConnectListener != null) {
					ECLog4Util.i(TAG, "onDisconnect");
					mConnectListener.onDisconnect(er);
				}
			}
		});
	}

    /**
     * Only the most recent listener is kept, so a second send replaces the first one's listener.
     * The return value is the native message id.
     */
    public String sendTextMessage(String recipients, String text, String userData, ECChatManager.OnSendMessageListener listener) {
        mOnSendMessageListener = listener;
        return NativeInterface.sendTextMessage(recipients,text,userData);
    }

    @Override
	public void onMessageSendReport(String msgid, String recipient, int cbstate) {
        // The stored listener only gates delivery; the report itself is handed to
        // ECMessageManager.
        if(mOnSendMessageListener != null) {
        	ECMessageManager.getInstance().onMessageSendReport(msgid, recipient, cbstate);
        }
	}
    
	@Override
	public void onLogout() {
		// Cancels the 10-second fallback so it does not call the listener a second time after a
		// real confirmation.
		ECHandlerHelper.removeCallbacksRunOnUI(disconnect);
		if(mLogoutListener != null) {
			mLogoutListener.onLogout();
		}
	}
	/**
	 * 判断当前版本是否支持新功能
	 * @param verify_type 0 语音, 1 视频
	 */
	protected boolean getVersionSupport(int verify_type){
		try{
			String ver = getVersion();
			if(TextUtils.isEmpty(ver)) return true;
			String[] vers = ver.split("#");
			String[] str=null;
			for(int i=0;i<vers.length;i++){
				String temp = vers[i];
				switch(verify_type){
				case 0:
					if(temp.startsWith("voice")) str = temp.split("=");
					break;
				case 1:
					if(temp.startsWith("video")) str = temp.split("=");
					break;
				}
			}
			return Boolean.valueOf(str[1]);
		}catch(Exception e){
			return false;
		}
	}
	
	
	/**
	 * Timeout fallback posted by disconnect and run as if logout had been confirmed.
	 */
	private final Runnable disconnect = new Runnable() {

		@Override
		public void run() {
			onLogout();
		}
	};
    
    
	public String getVersion() {
		return NativeInterface.getVersion();
	}
	
	/**
	 * 硬静音 话筒
	 */
	public int setMute(boolean on) {
		ECLog4Util.i(TAG, "[ECControllerManager - setMute] on/off: " + on);
		return NativeInterface.setMute(on);
	}
	public boolean getMuteStatus() {
		return NativeInterface.getMuteStatus();
	}
	/**
	 * 开启或关闭手机外放
	 * 
	 * @param enable 是否开启
	 * @return int 0/-1 成功和失败
	 */
	public int enableLoudsSpeaker(boolean enable) {
		ECLog4Util.i(TAG, "[ECControllerManager - enableLoudsSpeaker] enable: " + enable);
		return NativeInterface.enableLoudsSpeaker(enable);
	}
	public boolean getLoudsSpeakerStatus() {
		return NativeInterface.getLoudsSpeakerStatus();
	}
	/**
	 * 设置防火墙策略
	 * @param policy 策略
	 * @return 未初始化时返回-1
	 */
	public int setFirewallPolicy(int policy) {
		// Gates on the published singleton, so the call returns -1 before getInstance succeeds or
		// after destroy.
		if(sInstance == null) {
			return -1;
		}
		return NativeInterface.SetFirewallPolicy(policy);
	}
	/**
	 * 设置当前网络类型
	 * @param type 网络类型
	 * @param connected 是否已连接
	 * @param restart 是否重连
	 */
	public void setNetworkType(int type, boolean connected, boolean restart) {
		ECLog4Util.i(TAG, "[ECControllerManager - setNetworkType]" + 
			" type: " + type + ", connected: "
			+ connected + ", reconnect: " + restart);
		NativeInterface.setNetworkType(type, connected, restart);
		
	}
	/**
	 * 获取通话的网络统计信息
	 * @param id 呼叫ID
	 */
	public String getNetworkStatistic(String id) {
		ECLog4Util.i(TAG, "[ECControllerManager - getNetworkStatistic]" + 
			" callid: " + id);
		return NativeInterface.getNetworkStatistic(id);
	}
	/**
	 * 获取本地视频快照
	 * @param callId 呼叫ID
	 * @return 本地视频快照
	 */
	public Object getLocalVideoSnapshot(String callId) {
		ECLog4Util.i(TAG, "[ECControllerManager - getLocalVideoSnapshot]" + 
			" callid: " + callId );
		return NativeInterface.getLocalVideoSnapshot(callId);
	}
	/**
	 * 获取远端视频快照
	 * @param callId 呼叫ID
	 * @return 远端视频快照
	 */
	public Object getRemoteVideoSnapshot(String callId) {
		ECLog4Util.i(TAG, "[ECControllerManager - getRemoteVideoSnapshot]" + 
			" callid: " + callId );
		return NativeInterface.getRemoteVideoSnapshot(callId);
	}
	/**
	 * 设定视频显示 View
	 * @param remoteView 视频View
	 * @param localView 本地视频View
	 */
	public int setVideoView(Object remoteView, Object localView) {
		ECLog4Util.i(TAG, "[ECControllerManager - setVideoView]" + 
				" view: " + remoteView.getClass().getSimpleName() );
		
		return NativeInterface.setVideoView(remoteView, localView);
	}
	/**
	 * 发送DTMF
	 * @param id call id
	 * @param dtmf DTMF字符
	 */
	public int sendDTMF(String id, char dtmf) {
		ECLog4Util.i(TAG, "[ECControllerManager - sendDTMF]" + 
			" callid: " + id + " ,dtmf:" +  dtmf);
		return NativeInterface.sendDTMF(id, dtmf);
	}
	/**
	 * 发送变更媒体请求
	 * @param id 会话ID
	 * @param eCallMediaType 请求的媒体类型
	 */
	public int updateCallMedia(String id, int eCallMediaType) {
		ECLog4Util.i(TAG, "[ECControllerManager - updateCallMedia]" + 
		" callid: " + id + ", request: " + eCallMediaType);
		return NativeInterface.updateCallMedia(id, eCallMediaType);
	}
	/**
	 * 回复对端的变更媒体请求
	 * @param id 会话ID
	 * @param confirm 回复动作
	 */
	public int answerCallMediaUpdate(String id, int confirm) {
		ECLog4Util.i(TAG, "[ECControllerManager - answerCallMediaUpdate]" + 
		" callid: " + id + ", action:" + confirm);
		return NativeInterface.answerCallMediaUpdate(id, confirm);
	}
	
	
    public String getSelfVoip() {
    	// Returns the sid from connect, or an empty string before connect or after destroy.
    	if(userAgentConfig != null) {
    		return userAgentConfig.getSid();
    	}
		return "";
	}
}
