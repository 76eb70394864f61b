package com.synelix.sdk.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs posted call commands in order on one thread of its own.
 */
public class CallCommandHandlerImpl implements CallCommandHandler {

	/**
	 * A single thread keeps commands in posting order, so a slow command delays every later one.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	@Override
	public void postCommand(Runnable command) {
		executor.execute(command);
	}
}
