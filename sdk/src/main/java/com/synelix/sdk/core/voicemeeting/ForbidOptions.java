package com.synelix.sdk.core.voicemeeting;

import java.io.Serializable;

/**
 * 语音会议成员的发言与收听权限 (0 allowed, 1 forbidden)
 */
public class ForbidOptions implements Serializable {

	/**
	 * Both fields default to 0, which means allowed.
	 */
	private static final long serialVersionUID = 1L;

	/** Whether the member may speak. */
	public int speak;

	/** Whether the member may listen. */
	public int listen;
}
