package com.synelix.sdk.core.meeting.interphone.listener;

import com.synelix.sdk.ECError;

/**
  * 请求麦返回结果监听器
  *
  */
public interface OnControlMicInInterphoneListener {
	/**
	 * 控制麦返回状态
	 * @param error （错误码以及错误描述）
	 * @param who  请求者VoIP号
	 */
	 public void onControlMicState(ECError error, String who);
	 
}
