package com.synelix.sdk.core.videomeeting;

import com.synelix.sdk.core.Response;

/**
 * 视频会议成员信息
 */
public class ECVideoMeetingMember extends Response {

	/**
	 * speak and online stay text: compare them with "0" and "1".
	 */
	private static final long serialVersionUID = 2981045761093527164L;

	/** 成员号码 */
	public String number;

	/** 0 may speak, 1 forbidden */
	public String speak;

	/** 0 offline, 1 online */
	public String online;
}
