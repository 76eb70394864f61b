/*
 * Response that lists member portrait entries of a video meeting, with a count held as a string.
 */
package com.synelix.sdk.core.videomeeting;

import com.synelix.sdk.core.Response;

import java.util.ArrayList;

/**
 * 视频会议成员画面信息列表
 */
public class ECVideoPartnerPortraitList extends Response{

	private static final long serialVersionUID = -5343696685686588861L;
	public String count;
	/**
	 * Starts as an empty list on construction, not null.
	 */
	public ArrayList<ECVideoPartnerPortrait> videoPartnerPortraits = new ArrayList<ECVideoPartnerPortrait>();
	
}
