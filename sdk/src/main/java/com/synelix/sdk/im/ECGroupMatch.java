package com.synelix.sdk.im;

/**
 * Criteria of a public group search: a group id or a name.
 */
public class ECGroupMatch {

	private String groupId;
	private String name;

	/**
	 * Either criterion may be null; nothing checks that one of them is set.
	 */
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
