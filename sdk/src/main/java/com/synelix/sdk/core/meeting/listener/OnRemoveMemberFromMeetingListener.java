package com.synelix.sdk.core.meeting.listener;

import com.synelix.sdk.ECError;

/**
  * 踢出会议成员监听
  *
  */
public interface OnRemoveMemberFromMeetingListener {
	/*
	 * 踢出会议或挂断成员的回执接口
	 * @param error 错误码
	 * @param member 被踢的成员帐号
	 */
	public void onRemoveMemberFromMeeting(ECError error,String member);
}
