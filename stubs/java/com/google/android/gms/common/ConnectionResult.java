package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (not on any public registry): the result
 * codes of a connect. The GoogleApiClient stand-in answers them.
 */
public final class ConnectionResult {
	public static final int SUCCESS = 0;
	/** Play services (package com.google.android.gms) are not installed. */
	public static final int SERVICE_MISSING = 1;
	/** Play services are there, but no account is signed in on the device. */
	public static final int SIGN_IN_REQUIRED = 4;

	private ConnectionResult() {
	}
}
