package com.synelix.sdk.core.meeting.listener;

import com.synelix.sdk.ECError;

/**
  * 删除会议监听
  */
public interface OnDeleteMeetingListener {

	/**
	  * 删除会议回调接口
	 * @param error 错误码（错误码以及错误描述）
	 * @param meetingNumber  会议号码
	 */
	public void onDismissMeeting(ECError error, String meetingNumber);
}
