package com.synelix.sdk.core.meeting.listener;

import com.synelix.sdk.ECError;

/**
  * 创建或加入会议监听
  */
public interface OnCreateOrJoinMeetingListener {

	/**
	  * 创建会议回调接口
	 * @param error 错误码
	 * @param meetingNumber  会议ID
	 */
	public void onCreateOrJoinMeeting(ECError error, String meetingNumber);
}
