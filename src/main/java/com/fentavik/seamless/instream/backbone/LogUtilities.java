/*
 * Writes a message to the Android log at the given priority, treating null as empty and appending
 * any throwable's stack trace.
 */
package com.fentavik.seamless.instream.backbone;

import android.util.Log;

public class LogUtilities {

	private static final boolean LOG = true;
	
	public static void log(int priority, String tag, String message, Throwable tr) {
		if (!LOG) {
			return;
		}
		if (message == null) {
			message = "";
		}
		if (tr != null) {
			message += "\n" + Log.getStackTraceString(tr);
		}
		Log.println(priority, tag, message);
	}
}
