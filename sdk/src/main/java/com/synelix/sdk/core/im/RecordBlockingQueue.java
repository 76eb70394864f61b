package com.synelix.sdk.core.im;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The queue shared by the recorder of a real-time voice message, which produces its bytes, and
 * the chunked upload, which consumes them until a ProductEnd.
 */
public class RecordBlockingQueue {

	/**
	 * There is one queue per process, so only one real-time upload may use it at a time.
	 * AudioRecordManager's single sender thread keeps to that.
	 */
	private static final RecordBlockingQueue sInstance = new RecordBlockingQueue();

	private final LinkedBlockingQueue<RecordProduct> mQueue = new LinkedBlockingQueue<RecordProduct>();

	public static RecordBlockingQueue getInstance() {
		return sInstance;
	}

	public void produce(RecordProduct product) {
		// The queue is unbounded, so add never blocks and a slow upload never stalls the recorder.
		mQueue.add(product);
	}

	/**
	 * Takes the next item, waiting until there is one.
	 */
	public RecordProduct consume() throws InterruptedException {
		return mQueue.take();
	}

	/** Drops what an earlier recording left unconsumed. */
	public void clear() {
		mQueue.clear();
	}
}
