package com.synelix.sdk.core.voicemeeting;

import com.synelix.sdk.core.Response;

/**
 * 语音会议信息 (an item of the voice meeting list)
 */
public class ECVoiceMeeting extends Response {

	/**
	 * Fields are matched by element name; joined stays text, not a number.
	 */
	private static final long serialVersionUID = 7652233907401624785L;

	/** 会议号码 */
	public String roomNo;

	/** 会议名称 */
	public String roomName;

	/** 创建者 */
	public String creator;

	/** 已加入人数 */
	public String joined;
}
