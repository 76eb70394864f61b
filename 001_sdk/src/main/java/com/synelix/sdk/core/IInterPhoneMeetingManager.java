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
	 * @param confName  对讲房间名称
	 * @param inviter   邀请成员
	 * @param listener  对讲房间回调接口
	 */
	void createInterphoneMeeting(String confName , String[] inviter ,OnCreateInterphoneMeetingListener listener);
	
	/**
	 * 占用麦克风权限
	 * @param voipId
	 * @param listener
	 */
	void controlMicInInterphoneMeeting(String voipId ,OnControlMicInInterphoneListener listener);
	
	
	/**
	 * 释放麦克风权限
	 * @param voipId
	 * @param listener
	 */
	void releaseMicInInterphoneMeeting(String voipId ,OnReleaseMicInInterphoneListener listener);
}
