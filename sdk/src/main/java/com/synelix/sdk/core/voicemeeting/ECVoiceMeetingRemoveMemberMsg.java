/*
 * Voice meeting push for var 304, typed REMOVEMEMBER by ApiParser; BaseParser sets who from the
 * push's who element.
 */
package com.synelix.sdk.core.voicemeeting;

/**
 * 语音会议成员被移出消息
 */
public class ECVoiceMeetingRemoveMemberMsg extends ECVoiceMeetingMsg {

	private static final long serialVersionUID = 5190470932618734871L;
	/** The removed member. */
	private String who;
	public String getWho() {
		return who;
	}
	public void setWho(String who) {
		this.who = who;
	}
}
