package com.synelix.sdk.core.meeting.video.listener;

/**
  * 请求成员视频
  *
  */
public interface OnRequestMemberVideoInVideoMeetingListener {
	
	
	/**
	 * 接收成员视频的回执接口
	 * @param error 错误码
	 * @param conferenceId 房间号码
	 * @param member 接收视频成员的voip帐号
	 */
	public void onRequestMemberVideoResultFailed(int error, String conferenceId, String member);

}
