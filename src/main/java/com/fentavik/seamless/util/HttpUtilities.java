/*
 * Lazily creates one shared instance, whose getUserAgent joins the platform release and the
 * device's name into a fixed header.
 */
package com.fentavik.seamless.util;

import android.os.Build;

import com.fentavik.seamless.model.Device;

/**
 * Builds the User-Agent header of the library's requests.
 */
public class HttpUtilities {

	private static HttpUtilities sharedInstance = null;

	public static synchronized HttpUtilities sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new HttpUtilities();
		}
		return sharedInstance;
	}

	public String getUserAgent(Device device) {
		// A null device throws a NullPointerException here.
		return "Seamless (Linux; Android " + Build.VERSION.RELEASE + "; " + device.getName() + ")";
	}
}
