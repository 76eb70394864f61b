/*
 * Implements voice-meeting member invitations by forwarding them to the meeting control manager,
 * taken from the device control singleton in the constructor. One shared instance is created
 * lazily with the same double-checked class lock as the video manager.
 */
package com.synelix.sdk.core;

import com.synelix.sdk.core.meeting.voice.listener.OnInviteMembersJoinToVoiceMeetingListener;

/**
  * 语音会议对外接口实现
  */
public class VoiceMeetingManagerImpl extends ECGeneralMeetingManager {

	
	/**
	 * 实例
	 */
	protected static VoiceMeetingManagerImpl sInstance = null;
	
	protected static VoiceMeetingManagerImpl getInstance() {
		if (sInstance == null) {
			synchronized (VoiceMeetingManagerImpl.class) {
				if (sInstance == null) {
					sInstance = new VoiceMeetingManagerImpl();
				}
			}
		}
		return sInstance;
	}
	
	/** 对外相关接口**/
	
	private ECMeetingControlManager controlManager;

	public VoiceMeetingManagerImpl() {
		controlManager = ECDeviceControl.getInstance().
				getECMeetingControlManager();
	}
	
	
	@Override
	public void inviteMembersJoinToVoiceMeeting(String appId, String meetingNumber, 
			String[] members, OnInviteMembersJoinToVoiceMeetingListener listener) {
		// A null control manager makes the invitation a no-op, and the listener is not called from
		// here.
		if(controlManager != null){
			controlManager.inviteMembersJoinToVoiceMeeting(appId, meetingNumber, members, listener);
		}
	}

	
}
