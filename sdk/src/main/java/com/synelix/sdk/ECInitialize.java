package com.synelix.sdk;

import android.app.PendingIntent;

import com.synelix.sdk.core.NativeCallBackHandler;
import com.synelix.sdk.core.meeting.listener.OnMeetingListener;
import com.synelix.sdk.core.model.VoipCallUserInfo;
import com.synelix.sdk.core.voip.listener.OnTriggerSrtpListener;
import com.synelix.sdk.core.voip.listener.OnVoipListener;

import java.util.HashMap;

/**
 * Builder for login parameters. Each setter stores a string under one KEY_ constant and returns
 * this, so calls can be chained.
 */
public class ECInitialize {
	private HashMap<String, String> initParams = new HashMap<String, String>();
	public static final String KEY_SID = "ccp_key_sid";
	public static final String KEY_PWD = "ccp_key_pwd";
	public static final String KEY_SUBID = "ccp_key_subid";
	public static final String KEY_SUBPWD = "ccp_key_subpwd";
	public static final String KEY_IP = "ccp_key_ip";
	public static final String KEY_PORT = "ccp_key_port";
	public static final String KEY_UA = "ccp_key_useragent";	
	public static final String KEY_PRIVATECLOUD = "ccp_key_privateCloud";
	public static final String KEY_VALIDATE = "ccp_key_validate";
	
    
	/**
	 * setting up the account ID
	 * @param sid-string The account ID
	 * @return
	 */
	public ECInitialize setSid(String sid) {
		initParams.put(KEY_SID, sid);
		return this;
	}
	
	/**
	 * setting up the account password
     * @param token-string account password
	 * @return
	 */
	public ECInitialize setSidToken(String token) {
		initParams.put(KEY_PWD, token);
		return this;
	}
	
	/**
	 * setting up the subaccount id
     * @param subId - string
	 * @return
	 */
	public ECInitialize setSubId(String subId) {
		initParams.put(KEY_SUBID, subId);
		return this;
	}
	
	/**
	 * setting up the subaccount password
     * @param subToken-string
	 * @return
	 */
	public ECInitialize setSubToken(String subToken) {
		initParams.put(KEY_SUBPWD, subToken);
		return this;
	}
	
	/**
	 * setting up the SyneLix Cloud Communication IP
     * @param ip - string
	 * @return
	 */
	public ECInitialize setServerIP(String ip) {
		initParams.put(KEY_IP, ip);
		return this;
	}
	
	/**
	 * @param port - server port
	 * @return
	 */
	public ECInitialize setServerPort(int port) {
		// The port is stored as text, e.g. 8883 becomes "8883", because every parameter in the map
		// is a String.
		initParams.put(KEY_PORT, port+"");
		return this;
	}
	
	/**
	 * setting up the UA
	 * @param userAgent - string
	 * @return
	 */
	public ECInitialize setUserAgent(String userAgent){
		initParams.put(KEY_UA, userAgent);
		return this;
	}
	
	/**
	 * setting up the private cloud
	 * @param privatecloud - string
	 * @return
	 */
	public ECInitialize setPrivatecloud(String privatecloud){
		initParams.put(KEY_PRIVATECLOUD, privatecloud);
		return this;
	}
	
	/**
	 * Setting third-party authentication URL
     * @param validate-string
	 * @return
	 */
	public ECInitialize setValidate(String validate){
		initParams.put(KEY_VALIDATE, validate);
		return this;
	}
	
	/**
	 * Returns the live map rather than a copy, so changes made by the caller affect this object.
	 */
	public HashMap<String, String> getInitializeParams() {
		return initParams;
	}
	/**
	 * Cloud Communication-to-platform setting up of connection callback
     * @param listener
	 */
	public void setOnECDeviceConnectListener(ECDevice.OnECDeviceConnectListener listener){
		this.onDeviceConnectListener=listener;
	}
	
	private ECDevice.OnECDeviceConnectListener onDeviceConnectListener;
	/**
	 * Getting the callback state of the connection with the Synelix Cloud Communications Platform
	 * @return
	 */
	public ECDevice.OnECDeviceConnectListener getOnDeviceConnectListener(){
		return onDeviceConnectListener;
	}
	private OnChatReceiveListener onChatReceiveListener;
	/**
	 * Get instant messaging callback
	 * @return
	 */
	public OnChatReceiveListener getOnChatReceiveListener() {
		return onChatReceiveListener;
	}
	/**
	 * Set instant messaging callback
	 * @param onChatReceiveListener
	 */
	public void setOnChatReceiveListener(OnChatReceiveListener onChatReceiveListener) {
		this.onChatReceiveListener = onChatReceiveListener;
	}
	
	private OnVoipListener onECVoipListener;
	/**
	 * setting up the VoIP call callback
     * @param listener-callback interface
	 */
	public void setOnECVoipListener(OnVoipListener listener){
		// A null listener is ignored rather than clearing the old one, so once set, the VoIP
		// listener cannot be removed through this setter.
		if(listener==null){
			return ;
		}
		if(this.onECVoipListener!=null){
			this.onECVoipListener=null;
		}
		this.onECVoipListener=listener;
	}
	
	public OnVoipListener getOnECVoipListener() {
		return onECVoipListener;
	}
	
	private OnVoipListener.OnCallRecordListener onCallRecordListener;
	/**
	 * Setting up call history query callback
     * @param onCallRecordListener
	 */
	public void setOnCallRecordListener(OnVoipListener.OnCallRecordListener onCallRecordListener){
		// Same rule as the VoIP listener: null is ignored and the previous listener stays.
		if(onCallRecordListener==null)
			return ;
		if(this.onCallRecordListener!=null){
			this.onCallRecordListener=null;
		}
		this.onCallRecordListener=onCallRecordListener;
	}
	
	public OnVoipListener.OnCallRecordListener getOnCallRecordListener(){
		return onCallRecordListener;
	}
	private OnMeetingListener onMeetingListener;
	/**
	 * Setting up the meeting push callback (voice, video and interphone meetings)
	 * @param onMeetingListener
	 */
	public void setOnMeetingListener(OnMeetingListener onMeetingListener) {
		this.onMeetingListener = onMeetingListener;
	}

	public OnMeetingListener getOnMeetingListener() {
		return onMeetingListener;
	}

	private OnTriggerSrtpListener onTriggerSrtpListener;
	/**
	 * Setting up the SRTP state callback
	 * @param onTriggerSrtpListener
	 */
	public void setOnTriggerSrtpListener(OnTriggerSrtpListener onTriggerSrtpListener) {
		this.onTriggerSrtpListener = onTriggerSrtpListener;
	}

	public OnTriggerSrtpListener getOnTriggerSrtpListener() {
		return onTriggerSrtpListener;
	}
	private PendingIntent pendingIntent;
	
	/**
	 * Get calls in initiate notifications to run the Intent object
	 * @return
	 */
	public PendingIntent getPendingIntent() {
		return pendingIntent;
	}

	public void setPendingIntent(PendingIntent pendingIntent) {
		this.pendingIntent = pendingIntent;
	}


	/*
	 * Setting up VoIP call user info
	 */
	public void setVoipCallUserInfo(VoipCallUserInfo voipCallUserInfo) {
		// This writes to a static holder in NativeCallBackHandler, not to this object, so it
		// affects every ECInitialize at once.
		NativeCallBackHandler.setVoipUserInfo(voipCallUserInfo);
	}
	
	public String getVoip() {
		
		// Returns the account ID stored by setSid, or null if it was never set.
		return initParams.get(KEY_SID);
	}
}
