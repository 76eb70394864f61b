package com.synelix.sdk.core.interphone;

/**
  * 点对点对讲成员请求开启麦消息事体
  */
public class ECInterphoneControlMicMsg extends ECInterphoneMeetingMsg{

	
	/** UID. */
	private static final long serialVersionUID = -3722170439835185997L;
	
	/**
	 * 请求开麦发起人的VoIP号
	 */
	public String who;

}
