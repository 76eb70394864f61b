/*
 * Marks a pushed video-meeting dissolution and adds no fields to its parent message.
 */
package com.synelix.sdk.core.videomeeting;

/**
 * 视频会议解散消息
 */
public class ECVideoMeetingDeleteMsg extends ECVideoMeetingMsg{

	private static final long serialVersionUID = 6911403286765864927L;

}
