package com.synelix.sdk.core.interphone;

/**
  * 点对点对讲加入消息实体
  */
public class ECInterphoneJoinMsg extends ECInterphoneMeetingMsg {

	
	
	/** UID. */
	private static final long serialVersionUID = -2014800344790383222L;

	/**
	 * 加入点对点对讲的成员列表
	 */
	public String[] whos;

}
