/*
 * Holds what every interphone notification shares: the meeting number, exposed both as a public
 * field and through accessors, and the message category from the nested enum.
 */
package com.synelix.sdk.core.interphone;

import com.synelix.sdk.core.Response;

/**
  * 点对点对讲消息基类
  */
public class ECInterphoneMeetingMsg extends Response {

	
	/** UID. */
	private static final long serialVersionUID = 2457902171966533058L;

	
	/**
	 * Stays null until setMsgType is called, because nothing here links it to the subclass type.
	 */
	protected ECInterphoneMeetingMsgType msgType;
	
	
	public String getInterphoneMeetingNo() {
		return interphoneMeetingNo;
	}


	public void setInterphoneMeetingNo(String interphoneMeetingNo) {
		this.interphoneMeetingNo = interphoneMeetingNo;
	}


	public ECInterphoneMeetingMsgType getMsgType() {
		return msgType;
	}


	public void setMsgType(ECInterphoneMeetingMsgType msgType) {
		this.msgType = msgType;
	}

	/**
	 * 点对点对讲号码
	 */
	public String interphoneMeetingNo;

	
	
	
	/**
	 * 点对点对讲消息类别
	 *
	 */
	public enum ECInterphoneMeetingMsgType{
		
		OVER,//  点对点对讲结束并解散
		
		INVITE,  // 邀请
		
		JOIN,    //  加入
		
		EXIT,    // 退出
		
		CONTROLMIC, // 开启麦
		
		RELEASEMIC; // 释放麦

	}
}
