/*
 * Static state shared by all activities. activityStart and activityStop must be paired per
 * activity for activityCount to equal the number started and not yet stopped, and later Init calls
 * never replace the first context.
 */
package com.solsatra.android.ANMP.GloftNAHM.utils;

import android.app.Activity;
import android.content.Context;

/** Keeps the count of started activities and the application context given by the first Init. */
public final class GoogleAnalyticsTracker {
	static int activityCount = 0;
	static Context context = null;

	public static void activityStart(Activity activity) {
		activityCount++;
	}

	public static void activityStop(Activity activity) {
		activityCount--;
	}

	public static void Init(Context c) {
		if (context == null)
			context = c;
	}
}
