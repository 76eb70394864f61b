/*
 * Static entry point to the SDK, plus the enums and bundle keys the rest of the SDK shares.
 * Lifecycle calls (initial, login, logout, unInitial) and the manager getters all forward to the
 * ECDeviceControl singleton. initial rejects null arguments before that singleton is touched. The
 * enums map native integer or string codes through ObjectIdentifier and ObjectStringIdentifier,
 * with getId fixed at 0. The instance methods report online state: isOnline reads the cached line
 * state from Constants, and checkUserOnline asks the native layer about another account.
 */
package com.synelix.sdk;

import android.content.Context;

import com.CCP.phone.NativeInterface;
import com.synelix.sdk.core.Constants;
import com.synelix.sdk.core.ECDeviceControl;
import com.synelix.sdk.core.ObjectIdentifier;
import com.synelix.sdk.core.ObjectStringIdentifier;

public abstract class ECDevice {
	
	public static final String TAG = "ECSDK";
	public static final String CALLTYPE = "com.ccp.phone.calltype";
	/**
	 * Whether the Bundle carries a callID
	 */
	public static final String CALLID = "com.ccp.phone.callid";
	/**
	 * Whether the Bundle carries a caller
	 */
	public static final String CALLER = "com.ccp.phone.caller";
	/**
	 * Whether the Bundle carries a called
	 */
	public static final String REMOTE = "com.ccp.phone.remote";
	
	/**
	 * checkUserOnline produces these from native codes 0 to 3 and uses OFFLINE both as its
	 * short-circuit result and for unknown codes.
	 */
	public enum ECDeviceState {
		ONLINE, // 在线
		OFFLINE, // 离线
		NOTEXIST, //不存在
		TIMEOUT  //超时
	}
	
	@Deprecated
	public static interface OnInitializeListener {
		void onInitializeComplete(final ECError error);
	}
	

	
	public interface OnECDeviceConnectListener{
		/**
		 * connection/reconnection succeeded 
		 */
		void onConnect();
		/** 
		 * abnormal disconnection during session
		 * @param error - abnormal status
		 */
		void onDisconnect(ECError error);
	}
	/**
	 * Initiates account-initialization listener
	 */
	public interface InitListener {
		/** 
		 * initialization succeeded */
		void onInitialized();
		/** 
		 * initialization failed.
		 * @param error 
		 * - contains code and error message returned from the operation.
		 */
		void onError(final Exception error);
	}
	/**
	 * exit successfully */
	public interface OnLogoutListener {
		void onLogout();
	}
	
	/**
	 * audio types including AGC (automatic gain), AEC (echo cancellation), NS (noise suppression)
	 */
	public enum AudioType implements  ObjectIdentifier{
		/** automatic gain */
		AUDIO_AGC(0),
		/** echo cancellation */
		AUDIO_EC(1),
		/** noise suppression */
		AUDIO_NS(2);
		
		/**
		 * The value passed to the constructor, returned by getValue. The constants hold 0, 1 and 2
		 * in declaration order.
		 */
		private int mValue;
		
		private AudioType(int value) {
			mValue = value;
		}
		
		public int getValue() {
			return mValue;
		}

		@Override
		public int getId() {
			// Every constant returns 0 here, so getId cannot tell them apart; only getValue
			// carries the distinguishing number.
			return 0;
		}
	}
	/**
	 * audio mode types
	 */
	public enum  AudioMode implements ObjectIdentifier{
		/** noise suppression */
		kNsUnchanged(0),
		kNsDefault(1),
		kNsConference(2),
		kNsLowSuppression(3),
		kNsModerateSuppression(4),
		kNsHighSuppression(5),
		kNsVeryHighSuppression(6),
		/** automatic gain */
		kAgcUnchanged(0),
		kAgcDefault(1),
		kAgcAdaptiveAnalog(2),
		kAgcAdaptiveDigital(3),
		kAgcFixedDigital(4),
		/** echo cancellation */
		kEcUnchanged(0),
		kEcDefault(1),
		kEcConference(2),
		kEcAec(3),
		kEcAecm(4);
		
		/**
		 * Numbers restart at 0 in each group: kNsUnchanged, kAgcUnchanged and kEcUnchanged all
		 * hold 0. getValue alone does not tell which group a constant belongs to.
		 */
		private int mValue;
		AudioMode(int value){
			mValue = value;
		}
		
		@Override
		public int getId() {
			return 0;
		}

		@Override
		public int getValue() {
			return this.mValue;
		}
		
	}
	
	/**
	 * Codec format
	 */
	public enum Codec implements  ObjectIdentifier {
		/** iLBC */
		Codec_iLBC(0),
		/** G.729 */
		Codec_G729(1),
		/** PCMU */
		Codec_PCMU(2),
		/** PCMA */
		Codec_PCMA(3),
		/** VP8 */
		Codec_VP8(4),
		/** H264 */
		Codec_H264(5),
		/** SILK 8K*/
		Codec_SILK8K(6),
		/** SILK 12K*/
		Codec_SILK12K(7),
		/** SILK 16K*/
		Codec_SILK16K(8);
		
		private int mValue;
		private Codec(int value) {
			mValue = value;
		}
		
		@Override
		public int getId() {
			
			return 0;
		}

		@Override
		public int getValue() {
			return mValue;
		}
	}
	
	/**
	 * call types including voice (VOIP) and video call (VIDEO).
	 */
	public enum CallType implements ObjectIdentifier{
		/** @deprecated  */
		@Deprecated
		VOICEP2P(0),
		/** @deprecated  */
		@Deprecated
		VOICEP2L(0),
		/** - audio only. */
		VOICE(0),
		/** - audio and video. */
		VIDEO(1);
		
		/**
		 * VOICEP2P, VOICEP2L and VOICE all hold 0, and only VIDEO holds 1, so a value of 0 maps
		 * back to more than one constant.
		 */
		private int mValue;
		
		private CallType(int value) {
			mValue = value;
		}

		@Override
		public int getValue() {
			
			return mValue;
		}

		@Override
		public int getId() {
			return 0;
		}
		
	}
	
	/**
	 * - explanations to real-time communication events.
	 */
	public enum Reason implements ObjectStringIdentifier{
		/**
		 * Each constant pairs a numeric status with a Chinese message. Statuses are not unique:
		 * BUSY and LOCAL_CALL_BUSY both use 175486.
		 */
		UNKNOWN(0, "系统错误，请稍后再试"),
		NOTRESPONSE(175001, "云通讯服务器无响应"),
		AUTHFAILED(175002, "鉴权失败"),
		DECLINED(175603, "对方拒绝您的呼叫请求"),
		NOTFOUND(175404, "对方不在线或为空号"),
		CALLMISSED(175409, "呼叫无应答"),
		BUSY(175486, "对方正忙"),
		NOTNETWORK(175007, "网络连接异常"),
		KICKEDOFF(175004, "帐号在其他地方登录"),
		OTHERVERSIONNOTSUPPORT(170014, "对方版本不支持音频或视频"),
		INVALIDPROXY(175006, "参数错误,无效的代理"),
		TIME_OUT(175408, "呼叫超时"),
		MEDIACONSULTFAILED(175488, "媒体协商失败"),
		AUTHADDRESSFAILED(175700, "第三方鉴权地址连接失败"),
		MAINACCOUNTINVALID(175702, "第三方应用ID未找到"),
		CALLERSAMECALLED(175704, "第三方应用未上线限制呼叫已配置测试号码"),
		SUBACCOUNTPAYMENT(175705, "第三方鉴权失败，子账号余额"),
		MAINACCOUNTPAYMENT(175710, "第三方主账号余额不足"),
		CONFERENCE_NOT_EXIST(175707,"呼入会议号已解散不存在"),
		PASSWORD_ERROR(175708,"呼入会议号密码验证失败"),
		LOCAL_CALL_BUSY(175486,"本地线路忙"),
		VERSIONNOTSUPPORT(170007,"该版本不支持音频或视频");
		
		Reason(int status, String value) {
			this.status = status;
			this.mValue = value;
		}
		private int status;
		private String mValue;
		
		/**
		 * Enum constants are single JVM-wide instances, so setStatus or setValue changes the
		 * status or message seen by every user of that constant.
		 */
		public void setStatus(int status) {
			this.status = status;
		}
		
		public int getStatus() {
			return status;
		}
		
		public void setValue(String value) {
			this.mValue = value;
		}

		@Override
		public String getValue() {
			return mValue;
		}
	}
	
	/**
	 * Unlike Reason, these carry only a readable label and no numeric code.
	 */
	public enum RunningType implements ObjectStringIdentifier{
		/** - SDK idle. */
		RunningType_None("SDK idle"),
		/** - intercom call in progress. */
		RunningType_Interphone("Interphone"),
		/** - VOIP audio/video call in progress. */
		RunningType_Voip("Audio/Video Call"),
		/** - chatroom in progress. */
		RunningType_ChatRoom("Chatroom"),
		/** - video conference call in progress */
		RunningType_VideoConference("Video Conference");
		
		private String mValue;
		private RunningType(String value) {
			mValue = value;
		}
		
		@Override
		public String getValue() {
			return mValue;
		}
		
	}
	
	public static void initial(Context inContext, InitListener inListener) {
	    
	    // Both checks throw IllegalArgumentException before ECDeviceControl.getInstance() is
	    // reached, so a bad call leaves the singleton untouched.
	    if (inContext == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        
	    if(inListener == null){
	        throw new IllegalArgumentException("Listener cannot be null");
	    }
	    
		ECDeviceControl control = ECDeviceControl.getInstance();
		control.initialize(inContext, inListener);
	}
	/**
	 * initiate and login
	 */
	public static void login(ECInitialize init) {
		// The public overload always passes a null listener to the package-private one, so outside
		// callers cannot supply the deprecated OnInitializeListener.
		ECDevice.login(init,null);
	}
	
	static void login(ECInitialize init,
			OnInitializeListener listener) {
		
		ECDeviceControl control = ECDeviceControl.getInstance();
		control.login(init, listener);
		
	}
	/**
	 * logout */
	public static void logout(final OnLogoutListener listener){
		ECDeviceControl control = ECDeviceControl.getInstance();
		control.logout(listener);
	}
	
	public static void unInitial(){
		ECDeviceControl control = ECDeviceControl.getInstance();
		control.shutdown();
	}
	
	/**
	 * An instance method that still reads static state, so every ECDevice instance reports the
	 * same value.
	 */
	public ECDeviceState isOnline() {
		
		return Constants.getDeviceLineState();
	}
	
	public ECDeviceState checkUserOnline(String account) {
		// The native query runs only when the local state is not OFFLINE; ONLINE, NOTEXIST and
		// TIMEOUT all fall through to it.
		if(isOnline() == ECDeviceState.OFFLINE) {
			return ECDeviceState.OFFLINE;
		}
		
		int userOnline = NativeInterface.checkUserOnline(account);
		// OFFLINE is the fallback. For example, a native result of 2 becomes NOTEXIST, while an
		// unlisted result such as 7 reaches default and stays OFFLINE.
		ECDeviceState state = ECDeviceState.OFFLINE;
		
		switch(userOnline) {
		case 0 :
			state = ECDeviceState.ONLINE;
			break;
		case 1 :
			state = ECDeviceState.OFFLINE;
			break;
		case 2:
			state = ECDeviceState.NOTEXIST;
			break;	
		case 3:
			state = ECDeviceState.TIMEOUT;
			break;

		default:
			break;
		}
		
		return state;
	}
	
	/**
	 * These getters hold no state of their own; each call fetches the singleton and returns
	 * whatever it currently holds.
	 */
	public static boolean isInitialized(){
		return ECDeviceControl.getInstance().isInitialized();
	}
	public static ECChatManager getECChatManager() {
		return ECDeviceControl.getInstance().getECChatManager();
	}
	
	public static ECGroupManager getECGroupManager() {
		return ECDeviceControl.getInstance().getECGroupManager();
	}

	public static ECVoipSetManager getECVoipSetManager() {
		return ECDeviceControl.getInstance().getEcVoipSetManager();
	}
	
	public static ECVoipCallManager getECVoipCallManager() {
		return ECDeviceControl.getInstance().getEcVoipCallManager();
	}
}
