/*
 * Lazily created singleton for interphone rooms that extends the general meeting manager. It
 * forwards creating a room and taking or releasing the microphone to the meeting control manager.
 * That control manager is captured once, when the instance is built. If it was null at that
 * moment, every call here does nothing and the listener is never called back.
 */
package com.synelix.sdk.core;

import com.synelix.sdk.core.meeting.interphone.listener.OnControlMicInInterphoneListener;
import com.synelix.sdk.core.meeting.interphone.listener.OnCreateInterphoneMeetingListener;
import com.synelix.sdk.core.meeting.interphone.listener.OnReleaseMicInInterphoneListener;

/**
 * 对讲管理类
 */
public class InterPhoneMeetingManagerImpl extends ECGeneralMeetingManager {

	/**
	 * Set once by getInstance using double-checked locking on the class.
	 */
	protected static InterPhoneMeetingManagerImpl sInstance = null;
	/**
	 * The field initializer runs once, when the singleton is built, so a meeting control manager
	 * that appears later is never picked up.
	 */
	private ECMeetingControlManager controlManager = ECDeviceControl.getInstance().getECMeetingControlManager();

	/**
	 * @return InterPhoneMeetingManagerImpl
	 */
	protected static InterPhoneMeetingManagerImpl getInstance() {
		if (sInstance == null) {
			synchronized (InterPhoneMeetingManagerImpl.class) {
				if (sInstance == null) {
					sInstance = new InterPhoneMeetingManagerImpl();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * 占用麦克风权限
	 * @param meetingNumber 会议号码
	 * @param listener 功能回调接口监听器
	 */
	public void controlMicInInterphoneMeeting(String meetingNumber, OnControlMicInInterphoneListener listener) {
		// With no control manager, nothing happens and the listener is never invoked.
		if(controlManager != null) {
			controlManager.controlMicInInterphoneMeeting(meetingNumber, listener);
		}
	};
	
	/**
	 * 释放麦克风权限
	 * @param meetingNumber 会议号码
	 * @param listener 功能回调接口监听器
	 */
	public void releaseMicInInterphoneMeeting(String meetingNumber, OnReleaseMicInInterphoneListener listener) {
		if(controlManager != null) {
			controlManager.releaseMicInInterphoneMeeting(meetingNumber, listener);
		}
	};
	
	/**
	 * 创建对讲房间
	 * @param appId 应用ID
	 * @param members 邀请成员
	 * @param listener 会议创建监听器
	 */
	public void createInterphoneMeeting(String appId, String members[], OnCreateInterphoneMeetingListener listener) {
		if(controlManager != null) {
			// Every room created here passes the same fixed "1" to the control manager along with
			// the caller's members and listener.
			controlManager.createInterphoneMeeting(appId, members, "1",listener);
		}
	};

}
