/*
 * Thin wrapper over Log.i that uses a default tag when none is given.
 */
package com.fenterel.track.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "FenterelTrack";

	public static void i(String message) {
		i(TAG, message);
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
