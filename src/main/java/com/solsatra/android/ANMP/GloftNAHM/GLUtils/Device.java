/*
 * Static helpers that read telephony, settings and build values. Every telephony read goes through
 * one wrapper, so a missing service, a denied permission or a null value becomes the empty string.
 * init starts the two slower fetches, whose results land in the public static fields.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.net.URLEncoder;

/** Facts about the device that the game's requests carry. */
public final class Device {
	public static String advertisingId = "";
	/** -1 not fetched, 0 fetched, 1 tracking limited, 2 Play services missing, 4 failed. */
	public static int advertisingIdStatus = -1;
	static WebView webView;
	public static String userAgent = "";

	/** Fetches the advertising id off the UI thread and the WebView user agent on it. */
	public static void init() {
		new AdIdFetcher().start();
		SUtils.runOnUiThread(new UserAgentFetcher());
	}

	/**
	 * Lets each accessor pass a TelephonyManager method reference into the shared try/catch.
	 */
	private interface Getter {
		String get(TelephonyManager tm);
	}

	private static String telephony(final Getter getter) {
		try {
			TelephonyManager tm = (TelephonyManager) SUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			String value = getter.get(tm);
			return value == null ? "" : value;
		} catch (Exception e) {
			return "";
		}
	}

	/** The telephony device id, or "0" when it cannot be read; callers then use ANDROID_ID. */
	public static String getDeviceId() {
		String id = telephony(TelephonyManager::getDeviceId);
		return id.isEmpty() ? "0" : id;
	}

	public static String getHDIDFV() {
		try {
			// A null ANDROID_ID and any failure both become the empty string.
			String id = Settings.Secure.getString(SUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Percent-encodes a query value, with a space turning into '+': "a b&c" gives "a+b%26c".
	 */
	public static String ValidateStringforURL(final String s) {
		if (s == null)
			return "";
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String getNetworkCountryIso() {
		return telephony(TelephonyManager::getNetworkCountryIso);
	}

	public static String getNetworkOperator() {
		return telephony(TelephonyManager::getNetworkOperator);
	}

	public static String getNetworkOperatorName() {
		return telephony(TelephonyManager::getNetworkOperatorName);
	}

	public static String getSimCountryIso() {
		return telephony(TelephonyManager::getSimCountryIso);
	}

	public static String getSimOperator() {
		return telephony(TelephonyManager::getSimOperator);
	}

	public static String getSimOperatorName() {
		return telephony(TelephonyManager::getSimOperatorName);
	}

	public static String getLineNumber() {
		return telephony(TelephonyManager::getLine1Number);
	}

	public static boolean getIsRoaming() {
		// Turning the boolean into text lets it share the wrapper; any failure reads as not
		// roaming.
		return "true".equals(telephony(tm -> String.valueOf(tm.isNetworkRoaming())));
	}

	public static String getDevice() {
		return Build.DEVICE;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getDeviceName() {
		// A manufacturer M with model X1 gives "M_X1".
		return Build.MANUFACTURER + "_" + Build.MODEL;
	}
}
