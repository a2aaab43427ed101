package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising id client. Without the Play services package it
 * throws GooglePlayServicesNotAvailableException(1); with it, the id is a UUID kept in the
 * "adid_settings" preferences, which also hold the limit-tracking flag.
 */
public final class AdvertisingIdClient {
	public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new GooglePlayServicesNotAvailableException(1);
		}
		// The id and the flag live in this app's own preferences, so each app has its own id; Play
		// services keep one id per device and reject calls made on the main thread.
		SharedPreferences prefs = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
		String id = prefs.getString("adid_key", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("adid_key", id).commit();
		}
		return new Info(id, prefs.getBoolean("enable_limit_ad_tracking", false));
	}

	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}
}
