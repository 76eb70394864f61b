/*
 * Pushed voice-meeting message that names one member and the ForbidOptions applied to that member.
 * It keeps every field inherited from the voice-meeting message.
 */
package com.synelix.sdk.core.voicemeeting;

/**
 * 语音会议成员被禁言信息对象
 */
public class ECVoiceMeetingMemberForbidOpt extends ECVoiceMeetingMsg{
	private static final long serialVersionUID = -6887888612242890196L;
	private String member;
	private ForbidOptions options;
	public String getMember() {
		return member;
	}
	public void setMember(String member) {
		this.member = member;
	}
	public ForbidOptions getOptions() {
		return options;
	}
	public void setOptions(ForbidOptions options) {
		this.options = options;
	}
	
}
