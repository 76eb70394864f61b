/*
 * Voice meeting push that ApiParser creates for var 301-305, using a subclass for 303, 304 and
 * 305, and types by var; BaseParser fills voiceMeetingNo from the element of that name.
 */
package com.synelix.sdk.core.voicemeeting;

import com.synelix.sdk.core.Response;

/**
 * 语音会议推送消息
 */
public class ECVoiceMeetingMsg extends Response {
	private static final long serialVersionUID = -2096215734417409370L;
	/**
	 * One type per voice meeting push (var 301 to 305).
	 */
	public static enum ECVoiceMeetingMsgType {
		// 加入会议
		JOIN,
		// 退出会议
		EXIT,
		// 删除会议
		DELETE,
		// 移出会议成员
		REMOVEMEMBER,
		// 禁言或取消禁言
		SPEAKOPT
	}
	/**
	 * ApiParser picks the constant at index var - 301, so the enum must keep the order of the
	 * codes: var 304 gives index 3, REMOVEMEMBER. For reply key 980112 this is set only by a
	 * msgType element.
	 */
	protected ECVoiceMeetingMsgType msgType;
	private String voiceMeetingNo;
	public ECVoiceMeetingMsgType getMsgType() {
		return msgType;
	}
	public String getVoiceMeetingNo() {
		return voiceMeetingNo;
	}
	public void setMsgType(ECVoiceMeetingMsgType msgType) {
		this.msgType = msgType;
	}
	public void setVoiceMeetingNo(String voiceMeetingNo) {
		this.voiceMeetingNo = voiceMeetingNo;
	}

}
