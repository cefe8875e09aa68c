package com.fentavik.seamless.util;

import com.fentavik.seamless.model.Device;

/**
 * Hands out the one Device whose readings every request and target uses.
 */
public class DeviceUtilities {

	private static final Device currentDevice = new Device();

	public static Device getCurrentDevice() {
		return currentDevice;
	}
}
