package com.synelix.sdk.core.meeting.voice.listener;

import com.synelix.sdk.ECError;

/**
 * Callback for inviting members into a voice meeting; the method name says chatroom but it reports
 * the voice meeting result.
 */
public interface OnInviteMembersJoinToVoiceMeetingListener {
	
    /**
     * 邀请成员加入语音会议的结果回调
     * @param error 响应错误
     * @param roomId 会议ID
     */
    void onInviteMembersJoinToChatroom(ECError error , String roomId);
}
