package com.fentavik.seamless.instream.backbone;

/**
 * Base of the library's workers: each names its log tag and whether it logs at all.
 */
public abstract class BaseObject {

	protected abstract boolean isLogEnabled();

	protected abstract String getLogTag();

	protected void log(String message, int priority, Throwable tr) {
		if (isLogEnabled()) {
			LogUtilities.log(priority, getLogTag(), message, tr);
		}
	}
}
