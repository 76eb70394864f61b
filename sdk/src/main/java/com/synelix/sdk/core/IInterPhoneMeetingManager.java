package com.synelix.sdk.core;

import com.synelix.sdk.core.meeting.interphone.listener.OnControlMicInInterphoneListener;
import com.synelix.sdk.core.meeting.interphone.listener.OnCreateInterphoneMeetingListener;
import com.synelix.sdk.core.meeting.interphone.listener.OnReleaseMicInInterphoneListener;

/**
 * 对讲功能统一的接口
 */
public interface IInterPhoneMeetingManager {
	
	
	/**
	 * 创建对讲房间
	 * @param appId  应用ID
	 * @param members   邀请成员
	 * @param listener  对讲房间回调接口
	 */
	void createInterphoneMeeting(String appId , String[] members ,OnCreateInterphoneMeetingListener listener);
	
	/**
	 * 占用麦克风权限
	 * @param meetingNumber
	 * @param listener
	 */
	void controlMicInInterphoneMeeting(String meetingNumber ,OnControlMicInInterphoneListener listener);
	
	
	/**
	 * 释放麦克风权限
	 * @param meetingNumber
	 * @param listener
	 */
	void releaseMicInInterphoneMeeting(String meetingNumber ,OnReleaseMicInInterphoneListener listener);
}
