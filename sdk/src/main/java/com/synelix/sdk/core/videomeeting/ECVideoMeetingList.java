/*
 * Response that carries a list of video meetings along with a count kept as a string.
 */
package com.synelix.sdk.core.videomeeting;

import com.synelix.sdk.core.Response;

import java.util.ArrayList;

/**
 * 视频会议列表
 */
public class ECVideoMeetingList extends Response{

	private static final long serialVersionUID = -8421980958447021103L;
	public String count;
	/**
	 * Starts as an empty list, so a new instance holds no null list.
	 */
	public ArrayList<ECVideoMeeting> videoConferences = new ArrayList<ECVideoMeeting>();
}
