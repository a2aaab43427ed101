/*
 * Static wrappers that send library messages to the Android log at fixed levels under one tag:
 * major errors go out as errors, minor ones as warnings.
 */
package com.solsatra.GLSocialLib;

import android.util.Log;

/**
 * Logging for the social library: every level goes to android.util.Log under one tag.
 */
public class ConsoleAndroidGLSocialLib {
	static final String TAG = "GLSocialLib";

	public static void Log_Debug(String message) {
		Log.d(TAG, message);
	}

	public static void Log_Info(String message) {
		Log.i(TAG, message);
	}

	public static void Log_Major_Error(String message) {
		Log.e(TAG, message);
	}

	public static void Log_Minor_Error(String message) {
		Log.w(TAG, message);
	}

	public static void Log_Verbose(String message) {
		Log.v(TAG, message);
	}
}
