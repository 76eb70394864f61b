/*
 * Holds a member's number and picture address; its public fields can be filled by element name
 * like any Response.
 */
package com.synelix.sdk.core.videomeeting;

import com.synelix.sdk.core.Response;

/**
 * 视频会议成员画面信息
 */
public class ECVideoPartnerPortrait extends Response {

	private static final long serialVersionUID = -7019232876413402687L;

	/** 成员号码 */
	public String number;

	/** 画面地址 */
	public String url;
}
