package com.synelix.sdk.core;

import com.synelix.sdk.ECMultMeetingType;
import com.synelix.sdk.core.meeting.listener.OnCreateOrJoinMeetingListener;
import com.synelix.sdk.core.meeting.listener.OnDeleteMeetingListener;
import com.synelix.sdk.core.meeting.listener.OnListAllMeetingsListener;
import com.synelix.sdk.core.meeting.listener.OnQueryMeetingMembersListener;
import com.synelix.sdk.core.meeting.listener.OnRemoveMemberFromMeetingListener;

/**
 * 定义包括普通会议功能在内的统一的接口
 */
public interface IMeetingManager extends IVoiceMeetingManager,
		IInterPhoneMeetingManager, IVideoMeetingManager {
	/**
	 * 查询指定会议成员信息
	 * 
	 * @param confId
	 * @param type
	 * @param listener
	 */
	void queryMeetingMembersByType(String confId, ECMeetingType type,
			OnQueryMeetingMembersListener listener);

	/**
	 * 获取会议列表信息
	 * 
	 * @param appId
	 * @param keywords
	 * @param type
	 * @param listener
	 */
	void listAllMultMeetingsByType(String appId, String keywords,
			ECMultMeetingType type, OnListAllMeetingsListener listener);

	/**
	 * 退出会议
	 */
	boolean exitMeeting();

	/**
	 * 删除会议
	 * 
	 * @param appId
	 * @param type
	 * @param conferenceId
	 * @param listener
	 */
	void deleteMultMeetingByType(String appId, ECMultMeetingType type,
			String conferenceId, OnDeleteMeetingListener listener);

	/**
	 * 移除成员
	 * 
	 * @param appId
	 * @param type
	 * @param conferenceId
	 * @param member
	 * @param listener
	 */
	void removeMemberFromMultMeetingByType(String appId, ECMultMeetingType type,
			String conferenceId, String member,
			OnRemoveMemberFromMeetingListener listener);

	/**
	 * 创建会议
	 * 
	 * @param params
	 * @param type
	 * @param listener
	 */
	void createMultMeetingByType(ECCreateMeetingParams params, ECMultMeetingType type,
			OnCreateOrJoinMeetingListener listener);

	/**
	 * 加入到已经存在的会议
	 * 
	 * @param conferenceId
	 * @param type
	 * @param meetingPwd
	 * @param listener
	 */
	void joinMeetingByType(String conferenceId, ECMeetingType type, String meetingPwd,
			OnCreateOrJoinMeetingListener listener);
}
