/*
 * Provides the video-meeting operations by passing each call to the meeting control manager, which
 * is fetched once from the device control singleton when the object is built. One shared instance
 * is created lazily by getInstance under the class lock.
 */
package com.synelix.sdk.core;

import com.synelix.sdk.core.meeting.video.listener.OnSelfVideoFrameChangedListener;

/**
  * 视频会议对外接口实现
  */
public class VideoMeetingManagerImpl extends ECGeneralMeetingManager {

	
	/**
	 * 实例
	 */
	protected static VideoMeetingManagerImpl sInstance = null;
	

	/**
	 * The field is checked once without the lock and again inside it, so threads racing on the
	 * first call build only one instance between them.
	 */
	protected static VideoMeetingManagerImpl getInstance() {
		if (sInstance == null) {
			synchronized (VideoMeetingManagerImpl.class) {
				if (sInstance == null) {
					sInstance = new VideoMeetingManagerImpl();
				}
			}
		}
		return sInstance;
	}
	


	/**
	 * 日志tag
	 */
	private static final String TAG = VideoMeetingManagerImpl.class.getSimpleName();
	
	/** 对外相关接口**/
	
	private ECMeetingControlManager controlManager;


	public VideoMeetingManagerImpl() {
		controlManager = ECDeviceControl.getInstance().getECMeetingControlManager();
	}
		
	@Override
	public void publishSelfVideoFrameInVideoMeeting(String appId,
			String conferenceId,
			OnSelfVideoFrameChangedListener listener) {
		// If the control manager was null at construction, the request is dropped and this method
		// never calls the listener.
		if (controlManager != null) {
			controlManager.publishSelfVideoFrameInVideoMeeting(appId, conferenceId, listener);
		}
	}	
	
	@Override
	public void cancelPublishSelfVideoFrameInVideoMeeting(String appId,
			String conferenceId,
			OnSelfVideoFrameChangedListener listener) {
		if (controlManager != null) {
			controlManager.cancelPublishSelfVideoFrameInVideoMeeting(appId, conferenceId, listener);
		}
	}	

}
