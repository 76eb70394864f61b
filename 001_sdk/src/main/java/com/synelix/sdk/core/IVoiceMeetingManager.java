package com.synelix.sdk.core;

import com.synelix.sdk.core.meeting.voice.listener.OnInviteMembersJoinToVoiceMeetingListener;
import com.synelix.sdk.core.meeting.voice.listener.OnSetMemberEnableSpeakListener;

/**
 * 语音会议
 */
public interface IVoiceMeetingManager {
	/**
	 * 邀请指定成员入会
	 * @param confNo 会议号
	 * @param mobile 手机号码
	 * @param members 指定成员
	 * @param listener 邀请监听器
	 */
	void inviteMembersJoinToVoiceMeeting(String confNo, String mobile, String[] members,
			OnInviteMembersJoinToVoiceMeetingListener listener);
	
	/**
	 * 设置成员是否允许发言
	 * @param confNo 会议号
	 * @param guid 指定成员的ID
	 * @param voipAccount 指定成员的语音账号
	 * @param accessType 发言权限类型
	 * @param listener 发言设置监听器
	 */
	void doSetMemberEnableSpeakInVoiceMeeting(String confNo, String guid, String voipAccount, int accessType, OnSetMemberEnableSpeakListener listener);
}
