package com.synelix.sdk.core.meeting.listener;

import com.synelix.sdk.ECError;
import com.synelix.sdk.core.interphone.ECInterphoneMeetingMember;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingMember;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingMember;

import java.util.List;

/**
  * 查询会议成员列表
  */
public interface OnQueryMeetingMembersListener {


	/**
	 * 查询语音会议成员列表回执接口
	 * @param error 错误码
	 * @param members 语音会议成员信息
	 */
	public void onQueryVoiceMeetingMembers(ECError error, List<ECVoiceMeetingMember> members);
	
	/**
	 * 查询视频会议成员列表回执接口
	 * @param error 错误码
	 * @param members 视频会议成员信息
	 */
	public void onQueryVideoMeetingMembers(ECError error, List<ECVideoMeetingMember> members);
	
	/**
	 * 查询点对点对讲成员列表回执接口
	 * @param error 错误码
	 * @param members 点对点对讲成员信息
	 */
	public void onQueryInterphoneMeetingMembers(ECError error, List<ECInterphoneMeetingMember> members);
}
