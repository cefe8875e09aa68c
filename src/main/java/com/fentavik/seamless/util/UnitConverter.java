package com.fentavik.seamless.util;

import android.content.res.Resources;

import com.fentavik.seamless.model.Device;

/**
 * Converts the ad sizes of a manifest, given in density-independent units, to screen pixels.
 */
public class UnitConverter {

	public int pixelToDp(int value, Device device) {
		return Math.round(value * Resources.getSystem().getDisplayMetrics().density);
	}
}
