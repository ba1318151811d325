/*
 * Writes app logs under the tag "MST". Errors are always logged, while info, debug and warning
 * messages appear only when trigger is true, which it is not by default.
 */
package com.meldelix.utils;

import android.util.Log;

public class MeldelixLog {

	public static boolean trigger = false;
	
	final static String TAG = "MST";
	
	public static void e(String error) {
		Log.e(TAG, error);
	}

	public static void i(String info) {
		if (trigger) {
			Log.i(TAG, info);
		}
	}

	public static void d(String debug) {
		if (trigger) {
			Log.d(TAG, debug);
		}
	}
	
	public static void w(String warning) {
		if (trigger) {
			Log.w(TAG, warning);
		}
	}
}
