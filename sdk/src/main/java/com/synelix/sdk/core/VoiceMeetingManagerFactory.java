/*
 * Lazily creates one shared voice-meeting factory. Its createMeetingManager returns the shared
 * VoiceMeetingManagerImpl instance each time rather than building a new manager.
 */
package com.synelix.sdk.core;

/**
  * 语音会议工厂
  */
public class VoiceMeetingManagerFactory extends IMeetingManagerFactory {
	
	protected static VoiceMeetingManagerFactory sInstance = null;

	protected static VoiceMeetingManagerFactory getInstance() {
		if (sInstance == null) {
			synchronized (VoiceMeetingManagerFactory.class) {
				if (sInstance == null) {
					sInstance = new VoiceMeetingManagerFactory();
				}
			}
		}
		return sInstance;
	}
	
	@Override
	public IMeetingManager createMeetingManager(){
		return VoiceMeetingManagerImpl.getInstance();
	}

}
