package com.synelix.sdk.core;

import android.content.Context;

/**
 * Base of the managers that send requests and dispatch their results; it holds the Context the
 * manager was made with.
 */
public abstract class AbstractDispatcher {

	/**
	 * Final and set once in the constructor; subclasses read it but cannot replace it.
	 */
	protected final Context mContext;

	protected AbstractDispatcher(Context context) {
		this.mContext = context;
	}
}
