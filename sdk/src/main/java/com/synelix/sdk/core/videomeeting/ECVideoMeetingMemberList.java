/*
 * Response that carries video-meeting members as a list, with a separate count kept as a string.
 */
package com.synelix.sdk.core.videomeeting;

import com.synelix.sdk.core.Response;

import java.util.ArrayList;

/**
 * 视频会议成员列表
 */
public class ECVideoMeetingMemberList extends Response{
	
	private static final long serialVersionUID = 4189215648065194045L;
	public String count;
	/**
	 * Starts as an empty list, so a new instance holds an empty list rather than null.
	 */
	public ArrayList<ECVideoMeetingMember> videoConferenceMembers = new ArrayList<ECVideoMeetingMember>();
}
