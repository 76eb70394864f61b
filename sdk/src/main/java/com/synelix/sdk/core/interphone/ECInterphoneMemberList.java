/*
 * Carries a queried interphone member list with the total count kept as a string.
 */
package com.synelix.sdk.core.interphone;

import com.synelix.sdk.core.Response;

import java.util.ArrayList;

/**
  * 点对点对讲成员列表实体
  */
public class ECInterphoneMemberList extends Response {

	
	
	/** UID. */
	private static final long serialVersionUID = 1734519105385738377L;

	/**
	 * Starts as an empty list, so it is not null unless the public field is reassigned.
	 */
	public ArrayList<ECInterphoneMeetingMember> interphoneMemberList = new ArrayList<ECInterphoneMeetingMember>();
	
	/*返回总个数*/
	public String count;

}
