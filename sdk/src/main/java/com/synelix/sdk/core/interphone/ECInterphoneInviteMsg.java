package com.synelix.sdk.core.interphone;

/**
  * 点对点对讲邀请消息实体
  */
public class ECInterphoneInviteMsg extends ECInterphoneMeetingMsg {

	
	/** UID. */
	private static final long serialVersionUID = -6768132677537907992L;
	

	
	/**
	 * 邀请发起者的VoIP号
	 */
	public String from;

	/**
	 * 发起或邀请时间
	 */
	public String dateCreated;

}
