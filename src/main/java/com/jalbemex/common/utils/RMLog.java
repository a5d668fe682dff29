/*
 * Passes each call straight to android.util.Log at the matching level.
 */
package com.jalbemex.common.utils;

import android.util.Log;

/**
 * The positioning code's log.
 */
public class RMLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}
}
