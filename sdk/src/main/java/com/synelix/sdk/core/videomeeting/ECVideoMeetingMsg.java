/*
 * Base pushed video-meeting message that holds the event kind and the meeting number, each set and
 * read through plain accessors. Subclasses such as the dissolution message take both fields as
 * they are.
 */
package com.synelix.sdk.core.videomeeting;

import com.synelix.sdk.core.Response;

/**
 * 视频会议推送消息
 */
public class ECVideoMeetingMsg extends Response{
	private static final long serialVersionUID = 8456156900043769586L;
	public static enum ECVideoMeetingMsgType {
		// 加入会议
		JOIN,
		// 退出会议
		EXIT,
		// 删除会议
		DELETE,
		// 移出会议成员
		REMOVEMEMBER,
		SWITCH
	}
	/**
	 * Stays null until setMsgType is called.
	 */
	protected ECVideoMeetingMsgType msgType;
	private String videoMeetingNo;
	public ECVideoMeetingMsgType getMsgType() {
		return msgType;
	}
	public String getVideoMeetingNo() {
		return videoMeetingNo;
	}
	public void setMsgType(ECVideoMeetingMsgType msgType) {
		this.msgType = msgType;
	}
	public void setVideoMeetingNo(String videoMeetingNo) {
		this.videoMeetingNo = videoMeetingNo;
	}
	
}
