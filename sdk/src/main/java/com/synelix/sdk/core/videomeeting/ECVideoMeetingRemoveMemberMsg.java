/*
 * Video meeting push for var 604, which ApiParser builds and types; BaseParser fills who by name
 * from the push's who element.
 */
package com.synelix.sdk.core.videomeeting;

/**
 * 视频会议成员被移出消息
 */
public class ECVideoMeetingRemoveMemberMsg extends ECVideoMeetingMsg {

	private static final long serialVersionUID = -4470963217744187502L;
	/** The removed member. */
	private String who;
	public String getWho() {
		return who;
	}
	public void setWho(String who) {
		this.who = who;
	}
}
