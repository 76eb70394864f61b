package com.synelix.sdk.core;

/**
 * A device of the SDK as ECDeviceControl keeps it by UUID; it carries nothing of its own.
 */
public class ECDeviceImpl {
}
