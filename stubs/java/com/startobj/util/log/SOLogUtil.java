// Stands in for the unavailable startobj utility library (com.startobj.util).
package com.startobj.util.log;

import android.util.Log;

public class SOLogUtil {

	/** Global debug switch: when set, every message is logged. */
	public static boolean mDebug = false;

	public static void i(String tag, String msg, boolean show) {
		if (show || mDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, boolean show) {
		if (show || mDebug) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg, boolean show) {
		if (show || mDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
