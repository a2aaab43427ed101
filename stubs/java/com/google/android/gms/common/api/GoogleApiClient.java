package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' GoogleApiClient (not on any public registry). Nobody is
 * signed in on the device until a test's own call sets sDeviceAccount; Play services count as
 * missing until the package com.google.android.gms is installed. A connected client holds that
 * account, which the Games and Plus stand-ins answer from, and the gravity of the Games popups.
 */
public class GoogleApiClient {
	public static final String SERVICES_PACKAGE = "com.google.android.gms";

	/** The account signed in on the device (the sign-in hook), or null: nobody. */
	public static Account sDeviceAccount = null;

	/** A signed-in account: its ids, name, avatar, access token and the people it can see. */
	public static final class Account {
		public final String id, name, avatarUrl, token;
		/** Visible people as id, name pairs. */
		public final String[] people;

		public Account(String id, String name, String avatarUrl, String token, String... people) {
			this.id = id;
			this.name = name;
			this.avatarUrl = avatarUrl;
			this.token = token;
			this.people = people;
		}
	}

	private final Context mContext;
	private Account mAccount = null;
	/** Set by Games.setGravityForPopups. */
	public int popupGravity = 0;

	public GoogleApiClient(Context context) {
		mContext = context;
	}

	/** Connects to the device's account; answers a ConnectionResult code. */
	public int connect() {
		// Connects at once and returns the code, unlike Play services, whose connect() returns
		// nothing and reports the result later through connection callbacks.
		try {
			mContext.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
		if (sDeviceAccount == null)
			return ConnectionResult.SIGN_IN_REQUIRED;
		mAccount = sDeviceAccount;
		return ConnectionResult.SUCCESS;
	}

	public void disconnect() {
		mAccount = null;
	}

	public boolean isConnected() {
		return mAccount != null;
	}

	/** The connected account; throws when not connected. */
	public Account getAccount() {
		if (mAccount == null)
			throw new IllegalStateException("GoogleApiClient not connected");
		return mAccount;
	}

	/** The account picker that resolves SIGN_IN_REQUIRED. */
	public Intent getSignInIntent() {
		return new Intent("com.google.android.gms.SIGN_IN").setPackage(SERVICES_PACKAGE);
	}
}
