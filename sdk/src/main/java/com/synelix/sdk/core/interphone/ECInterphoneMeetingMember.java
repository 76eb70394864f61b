package com.synelix.sdk.core.interphone;

import com.synelix.sdk.core.Response;

/**
  * 点对点对讲成员信息实体
  */
public class ECInterphoneMeetingMember extends Response{

	
	/** UID. */
	private static final long serialVersionUID = 490792464302561100L;
	

	/**
	 * 成员ID
	 */
	public String voipId;
	
	/*
	 * 0代表接受（或未操作），1代表拒绝 (只在状态是邀请的时候返回)
	 */
	public String type;
	
	
	/*
	 * 0:离线，1:在线
	 */
	public String online;
	
	/**
	 *0代表关闭，1代表开启 
	 */
	public String mic;

}
