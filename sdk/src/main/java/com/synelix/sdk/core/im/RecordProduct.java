package com.synelix.sdk.core.im;

/**
 * An item of the RecordBlockingQueue: recorded bytes, or the end of the recording.
 */
public class RecordProduct {

	public enum RecordProductType {
		/** data holds the next recorded bytes. */
		ProductData,
		/** The recording is over; nothing follows. */
		ProductEnd
	}

	public RecordProductType productType;
	/**
	 * This is null for ProductEnd, as AudioRecordManager queues it.
	 */
	public byte[] data;

	public RecordProduct(RecordProductType productType, byte[] data) {
		this.productType = productType;
		this.data = data;
	}
}
