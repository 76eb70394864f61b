package com.synelix.sdk.core;

/**
 * <p>
 * <br>
 * 可监听的会议类型工厂类
 * 
 */
public abstract class IMeetingManagerFactory {

	/**
	 * <p>
	 * <strong>IMPORTANT:</strong>
	 * <li>构造会议管理实例</li>
	 * @return IMeetingManager对象
	 */
	public abstract IMeetingManager createMeetingManager();
	
	
	/**
	 * Always hands back the shared ECGeneralMeetingManager singleton, not a new object.
	 */
	public static ECGeneralMeetingManager createGeneralMeetingManager(){
		return ECGeneralMeetingManager.getInstance();
	}
}
