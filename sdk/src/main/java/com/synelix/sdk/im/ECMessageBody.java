package com.synelix.sdk.im;

import java.io.Serializable;

/**
 * Base of the content of an ECMessage.
 */
public abstract class ECMessageBody implements Serializable {

	/**
	 * Abstract with no members; each subclass alone defines the content.
	 */
	private static final long serialVersionUID = 1L;
}
