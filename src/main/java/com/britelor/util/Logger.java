/*
 * Forwards verbose, debug and info messages, with an optional throwable, to android.util.Log, but
 * only when the debug flag is on.
 */
package com.britelor.util;

import android.util.Log;

public class Logger {

	/**
	 * While false, every method here does nothing, so no messages reach Log.
	 */
	private static final boolean DEBUG_MODE = false;

	public static void verbose(String tag, String msg) {
		if (DEBUG_MODE) {
			Log.v(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (DEBUG_MODE) {
			Log.d(tag, msg);
		}
	}

	public static void debug(String tag, String msg, Throwable t) {
		if (DEBUG_MODE) {
			Log.d(tag, msg, t);
		}
	}

	public static void info(String tag, String msg) {
		if (DEBUG_MODE) {
			Log.i(tag, msg);
		}
	}

	public static void info(String tag, String msg, Throwable t) {
		if (DEBUG_MODE) {
			Log.i(tag, msg, t);
		}
	}

}
