// A stand-in for the native engine's type: the engine (JNI) cannot be had here.
package com.CCP.phone;

/**
 * A camera of the device as the engine lists it; its index is what selectCamera takes.
 */
public class CameraInfo {

	public final int index;
	public final String name;

	public CameraInfo(int index, String name) {
		this.index = index;
		this.name = name;
	}
}
