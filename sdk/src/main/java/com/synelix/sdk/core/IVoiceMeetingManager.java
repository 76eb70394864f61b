package com.synelix.sdk.core;

import com.synelix.sdk.core.meeting.voice.listener.OnInviteMembersJoinToVoiceMeetingListener;
import com.synelix.sdk.core.meeting.voice.listener.OnSetMemberEnableSpeakListener;

/**
 * 语音会议
 */
public interface IVoiceMeetingManager {
	/**
	 * 邀请指定成员入会
	 * @param appId 应用ID
	 * @param meetingNumber 会议号
	 * @param members 指定成员
	 * @param listener 邀请监听器
	 */
	void inviteMembersJoinToVoiceMeeting(String appId, String meetingNumber, String[] members,
			OnInviteMembersJoinToVoiceMeetingListener listener);
	
	/**
	 * 设置成员是否允许发言
	 * @param appId 应用ID
	 * @param meetingNo 会议号
	 * @param member 指定成员的账号
	 * @param opt 发言权限类型
	 * @param listener 发言设置监听器
	 */
	void doSetMemberEnableSpeakInVoiceMeeting(String appId, String meetingNo, String member, int opt, OnSetMemberEnableSpeakListener listener);
}
