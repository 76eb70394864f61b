package com.synelix.sdk.im;

import com.synelix.sdk.core.Response;

/**
 * A group, as created by the app or returned by the server.
 */
public class ECGroup extends Response {

	private static final long serialVersionUID = 2851960286925423376L;

	private String groupId;
	private String name;
	/** Group type, sent as the number given. */
	private int groupType;
	/** The group's announcement. */
	private String declare;
	/** Join permission, sent as the number given. */
	private int permission;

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

	public int getGroupType() {
		return groupType;
	}

	/**
	 * There is no range check. The number is sent as given, and an unset type stays 0.
	 */
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public String getDeclare() {
		return declare;
	}

	public void setDeclare(String declare) {
		this.declare = declare;
	}

	public int getPermission() {
		return permission;
	}

	/**
	 * The permission works the same way: it is unchecked and is 0 when never set.
	 */
	public void setPermission(int permission) {
		this.permission = permission;
	}
}
