package com.synelix.sdk.im;

/**
 * How messages of a group reach the user: the rule is sent as the number given.
 */
public class ECGroupOption {

	private String groupId;
	private int rule;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getRule() {
		return rule;
	}

	/**
	 * There is no range check. The rule is sent as given and is 0 when never set.
	 */
	public void setRule(int rule) {
		this.rule = rule;
	}
}
