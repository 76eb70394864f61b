package com.synelix.sdk.core.model;

/**
 * The caller's own nickname and phone number, sent to the far end with each call.
 */
public class VoipCallUserInfo {

	/**
	 * Either value may be null when unset; nothing here checks them.
	 */
	private String nickName;
	private String phoneNum;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
