/*
 * Response that holds voice-meeting members in chatRoomInfos, with a count string alongside.
 */
package com.synelix.sdk.core.voicemeeting;

import com.synelix.sdk.core.Response;

import java.util.ArrayList;

/**
 * 语音会议成员列表
 */
public class ECVoiceMeetingMemberList extends Response{
	
	private static final long serialVersionUID = -7281148190651477280L;
	public String count;
	/**
	 * Starts as an empty list on construction, not null.
	 */
	public ArrayList<ECVoiceMeetingMember> chatRoomInfos = new ArrayList<ECVoiceMeetingMember>();
}
