/*
 * Response that carries voice meetings in chatroomInfos, alongside a count kept as a string.
 */
package com.synelix.sdk.core.voicemeeting;

import com.synelix.sdk.core.Response;

import java.util.ArrayList;

/**
 * 语音会议列表
 */
public class ECVoiceMeetingList extends Response{

	private static final long serialVersionUID = 5292116657600935765L;
	public String count;
	public ArrayList<ECVoiceMeeting> chatroomInfos = new ArrayList<ECVoiceMeeting>();
}
