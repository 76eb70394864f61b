/*
 * Singleton factory whose createMeetingManager always returns the shared interphone manager
 * instance.
 */
package com.synelix.sdk.core;

/**
 * <p>
 * <br>
 * 可监听的会议类型工厂类
 * 
 */
public class InterphoneMeetingManagerFactory extends IMeetingManagerFactory {

	/**
	 * Created on first use by getInstance under the class lock.
	 */
	protected static InterphoneMeetingManagerFactory sInstance = null;
	/**
	 * @return InterphoneMeetingManagerFactory
	 */
	protected static InterphoneMeetingManagerFactory getInstance() {
        if (null == sInstance) {
            synchronized (InterphoneMeetingManagerFactory.class) {
                if (sInstance == null){
                    sInstance = new InterphoneMeetingManagerFactory();
                }
            }
        }
        return sInstance;
    }
	
	@Override
	public IMeetingManager createMeetingManager() {
		// Returns the singleton rather than a new object, so every call gives back the same
		// instance.
		return InterPhoneMeetingManagerImpl.getInstance();
	}
}
