package com.synelix.sdk.core.interphone;

import com.synelix.sdk.core.Response;

/**
  * 点对点对讲成员请求麦开关响应的实体
  */
public class ECInterphoneControlMic extends Response{

	
	/** UID. */
	private static final long serialVersionUID = -321471044771950022L;
	
	/**
	 * 请求开启麦的成员voip号码
	 */
	public String speaker;

}
