/*
 * Static access points that return the shared general, interphone, voice and video meeting
 * managers through their factories, plus the native callback handler.
 */
package com.synelix.sdk.core;

/**
 * <p>
 * <br>
 * 可监听的会议类型工厂类
 * 
 */
public class MeetingManagerImplFactory {

	protected static ECGeneralMeetingManager getECGeneralMeetingManager() {
		return IMeetingManagerFactory
				.createGeneralMeetingManager();

	}

	protected static InterPhoneMeetingManagerImpl getInterPhoneMeetingManagerImpl() {
		// The cast holds because the interphone factory returns
		// InterPhoneMeetingManagerImpl.getInstance().
		return (InterPhoneMeetingManagerImpl) InterphoneMeetingManagerFactory
				.getInstance().createMeetingManager();
	}

	protected static VoiceMeetingManagerImpl getVoiceMeetingManagerImpl() {
		return (VoiceMeetingManagerImpl) VoiceMeetingManagerFactory.getInstance()
				.createMeetingManager();
	}

	protected static VideoMeetingManagerImpl getVideoMeetingManagerImpl() {
		// The cast holds because the video factory returns VideoMeetingManagerImpl.getInstance().
		return (VideoMeetingManagerImpl) VideoMeetingManagerFactory.getInstance()
				.createMeetingManager();
	}

	protected static NativeCallBackHandler getNativeCallBackHandler() {
		// The handler is looked up on each call, so a missing control manager throws a
		// NullPointerException here.
		return ECDeviceControl.getInstance().getControlManager()
				.getNativeCallBackHandler();
	}

}
