package com.synelix.sdk.core.voicemeeting;

import com.synelix.sdk.core.Response;

/**
 * 语音会议成员信息
 */
public class ECVoiceMeetingMember extends Response {

	/**
	 * speak and online stay text: compare them with "0" and "1".
	 */
	private static final long serialVersionUID = -3342710356226785962L;

	/** 成员号码 */
	public String number;

	/** 0 may speak, 1 forbidden */
	public String speak;

	/** 0 offline, 1 online */
	public String online;
}
