/*
 * Builds the phone info string on the first call and returns the cached copy after that, so a
 * later locale change is not reflected.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.os.Build;

import java.util.Locale;

/** Phone facts as "MANUFACTURER;MODEL;RELEASE;SDK_INT;lang", built once. */
public final class SystemHelper {
	private static String phoneInfo = null;

	public static String GetPhoneInfo() {
		if (phoneInfo == null)
			phoneInfo = Build.MANUFACTURER + ";" + Build.MODEL + ";" + Build.VERSION.RELEASE + ";" + Build.VERSION.SDK_INT + ";" + Locale.getDefault().getLanguage();
		return phoneInfo;
	}
}
