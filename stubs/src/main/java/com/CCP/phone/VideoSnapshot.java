// A stand-in for the native engine's type: the engine (JNI) cannot be had here.
package com.CCP.phone;

/**
 * One frame of a video call, as I420 bytes of width x height pixels.
 */
public class VideoSnapshot {

	public final byte[] data;
	public final int width;
	public final int height;

	public VideoSnapshot(byte[] data, int width, int height) {
		this.data = data;
		this.width = width;
		this.height = height;
	}
}
