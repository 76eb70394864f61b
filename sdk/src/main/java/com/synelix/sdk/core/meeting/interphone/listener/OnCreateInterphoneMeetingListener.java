package com.synelix.sdk.core.meeting.interphone.listener;

import com.synelix.sdk.ECError;

/**
  * 创建Interphone会议监听
  */
public interface OnCreateInterphoneMeetingListener {

	/**
	  * 创建Interphone会议回调接口
	 * @param error 错误码
	 * @param interphoneMeetingNo  Interphone会议ID
	 */
	public void OnCreateInterphoneMeeting(ECError error, String interphoneMeetingNo);
}
