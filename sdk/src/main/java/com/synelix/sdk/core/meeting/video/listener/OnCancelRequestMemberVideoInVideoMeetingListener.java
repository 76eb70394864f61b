package com.synelix.sdk.core.meeting.video.listener;

/**
  * 取消成员视频
  *
  */
public interface OnCancelRequestMemberVideoInVideoMeetingListener {
	/**
	 * 取消接收成员视频的回执接口
	 * @param error 错误码
	 * @param conferenceId 房间号码
	 * @param member 取消成员视频的成员voip帐号
	 */
	public void onCancelRequestMemberVideoFalied(int error, String conferenceId, String member);
}
