package com.synelix.sdk.core.interphone;

/**
  * 点对点对讲成员请求麦关闭消息实体
  */
public class ECInterphoneReleaseMicMsg extends ECInterphoneMeetingMsg {

	/** UID. */
	private static final long serialVersionUID = 2070921290419125230L;
	
	/**
	 * 挂断/释放某个成员的麦的voip账号
	 */
	public String who;

}
