/*
 * Singleton factory whose createMeetingManager always returns the shared video meeting manager
 * instance.
 */
package com.synelix.sdk.core;

/**
 * <p>
 * <br>
 * 可监听的会议类型工厂类
 * 
 */
public class VideoMeetingManagerFactory extends IMeetingManagerFactory {

	/**
	 * Created on first use by getInstance using double-checked locking.
	 */
	protected static VideoMeetingManagerFactory sInstance = null;
	/**
	 * @return VideoMeetingManagerFactory
	 */
	protected static VideoMeetingManagerFactory getInstance() {
        if (null == sInstance) {
            synchronized (VideoMeetingManagerFactory.class) {
                if (sInstance == null){
                    sInstance = new VideoMeetingManagerFactory();
                }
            }
        }
        return sInstance;
    }
	
	@Override
	public IMeetingManager createMeetingManager() {
		// Each call returns the same VideoMeetingManagerImpl singleton.
		return VideoMeetingManagerImpl.getInstance();
	}
}
