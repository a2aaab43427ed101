package com.google.android.gms.common.api;

/** Stand-in for Google Play services' Status: a call's status code, 0 meaning success. */
public final class Status {
	private final int mCode;

	public Status(int code) {
		mCode = code;
	}

	public boolean isSuccess() {
		// Only 0 succeeds here; Play services also count negative codes as success.
		return mCode == 0;
	}

	public int getStatusCode() {
		return mCode;
	}
}
