/*
 * Holds a group member's account and card details through plain getters and setters. When
 * BaseParser fills it, each private field takes the text of the child element with the same name,
 * so renaming a field changes which element fills it.
 */
package com.synelix.sdk.im;

import com.synelix.sdk.core.Response;

/**
 * A member of a group and its card.
 */
public class ECGroupMember extends Response {

	private static final long serialVersionUID = -1722391755916386547L;

	/**
	 * These String fields are set from an element's text as it is: an empty displayName element
	 * stores "" rather than leaving null.
	 */
	private String voipAccount;
	private String displayName;
	private String tel;
	private String email;
	private String remark;
	/** Id of the group the member belongs to. */
	private String belong;

	public String getVoipAccount() {
		return voipAccount;
	}

	public void setVoipAccount(String voipAccount) {
		this.voipAccount = voipAccount;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBelong() {
		return belong;
	}

	public void setBelong(String belong) {
		this.belong = belong;
	}
}
