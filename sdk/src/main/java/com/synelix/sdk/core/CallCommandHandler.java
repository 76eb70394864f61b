package com.synelix.sdk.core;

/**
 * Call command queue: posted commands run one after another, off the caller's thread.
 */
public interface CallCommandHandler {

	/**
	 * Commands run one at a time, in the order they were posted.
	 */
	void postCommand(Runnable command);
}
