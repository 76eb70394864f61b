package com.synelix.sdk.core.videomeeting;

import com.synelix.sdk.core.Response;

/**
 * 视频会议信息 (an item of the video meeting list)
 */
public class ECVideoMeeting extends Response {

	/**
	 * BaseParser fills fields by element name, so renaming one drops its value.
	 */
	private static final long serialVersionUID = -6142180453871293325L;

	/** 会议号码 */
	public String conferenceId;

	/** 会议名称 */
	public String conferenceName;

	/** 创建者 */
	public String creator;

	/** 已加入人数 */
	public String joined;
}
