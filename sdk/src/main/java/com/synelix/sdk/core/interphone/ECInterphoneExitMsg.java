package com.synelix.sdk.core.interphone;

/**
  * 点对点对讲退出消息实体
  */
public class ECInterphoneExitMsg extends ECInterphoneMeetingMsg {

	
	
	/** UID. */
	private static final long serialVersionUID = 3245469356633788226L;

	/**
	 * 退出点对点对讲的成员列表
	 */
	public String[] whos;

}
