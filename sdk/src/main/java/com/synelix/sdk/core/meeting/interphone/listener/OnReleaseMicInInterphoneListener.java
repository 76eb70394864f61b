package com.synelix.sdk.core.meeting.interphone.listener;

import com.synelix.sdk.ECError;

/**
  * 释放麦返回结果监听器
  *
  */
public interface OnReleaseMicInInterphoneListener {
	
	/**
	 * 释放麦返回状态
	 * @param error （错误码以及错误描述）
	 */
	public void onReleaseMicState(ECError error);

}
