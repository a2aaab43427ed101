/*
 * Holds the activity, the requested client flags and options, and the one GoogleApiClient created
 * in setup. setup must run before beginUserInitiatedSignIn or onActivityResult, which use the
 * client and listener without a null check. mToken is static, so all instances share it.
 */
package com.solsatra.GLSocialLib.GameAPI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

/**
 * Keeps the Google API client of the social bridge. onStart connects it silently; a user's
 * sign-in may also show the account picker, whose result comes back through onActivityResult
 * under FAILED_SIGN_IN. Each sign-in ends in exactly one listener callback. After signOut the
 * client stays disconnected until the user signs in again.
 */
public class GameHelper {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/** The signed-in account's access token; null while nobody is signed in. */
	public static String mToken = null;

	/**
	 * Reusing the library's FAILED_SIGN_IN code lets onActivityResult recognise the account
	 * picker's result.
	 */
	static final int RC_RESOLVE = GameAPIAndroidGLSocialLib.FAILED_SIGN_IN;

	Activity mActivity;
	GoogleApiClient mGoogleApiClient = null;
	GameHelperListener mListener = null;
	/**
	 * Bit mask of clients: a mask of 1 after addClient(2) becomes 3, and removeClient(1) then
	 * leaves 2.
	 */
	int mRequestedClients = 0;
	Games.GamesOptions mGamesApiOptions = null;
	Plus.PlusOptions mPlusApiOptions = null;
	/**
	 * Cleared by signOut and set again by a user's sign-in; onStart connects only while it is set.
	 */
	boolean mConnectOnStart = true;

	public GameHelper(Activity activity) {
		mActivity = activity;
	}

	public void setGamesApiOptions(Games.GamesOptions options) {
		mGamesApiOptions = options;
	}

	public void setPlusApiOptions(Plus.PlusOptions options) {
		mPlusApiOptions = options;
	}

	public void setup(GameHelperListener listener, int clientsToUse) {
		mListener = listener;
		mRequestedClients = clientsToUse;
		mGoogleApiClient = new GoogleApiClient(mActivity);
	}

	public void addClient(int client) {
		mRequestedClients |= client;
	}

	public void removeClient(int client) {
		mRequestedClients &= ~client;
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	/** Silent connect; nothing before setup, after signOut or while connected. */
	public void onStart(Activity activity) {
		mActivity = activity;
		if (mGoogleApiClient != null && mConnectOnStart && !mGoogleApiClient.isConnected())
			connect(false);
	}

	public void beginUserInitiatedSignIn() {
		mConnectOnStart = true;
		// An already connected client reports success at once without a new connect, so the token
		// is not refreshed.
		if (mGoogleApiClient.isConnected())
			mListener.onSignInSucceeded();
		else
			connect(true);
	}

	/** Reports the result to the listener, unless the user's sign-in needs the account picker. */
	void connect(boolean userInitiated) {
		int result = mGoogleApiClient.connect();
		ConsoleAndroidGLSocialLib.Log_Debug("GameHelper: connect result " + result);
		if (result == ConnectionResult.SUCCESS) {
			// The token is taken only on success; failure paths leave it as it was.
			mToken = mGoogleApiClient.getAccount().token;
			mListener.onSignInSucceeded();
		} else if (userInitiated && result == ConnectionResult.SIGN_IN_REQUIRED) {
			// No callback fires here; the picker's answer reaches onActivityResult, which
			// reconnects silently, so a second SIGN_IN_REQUIRED reports failure instead of
			// reopening the picker.
			mActivity.startActivityForResult(mGoogleApiClient.getSignInIntent(), RC_RESOLVE);
		} else {
			mListener.onSignInFailed();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are left to their own handlers.
		if (requestCode != RC_RESOLVE)
			return;
		if (resultCode == Activity.RESULT_OK)
			connect(false);
		else
			mListener.onSignInFailed();
	}

	public void signOut() {
		mConnectOnStart = false;
		disconnect();
	}

	public void disconnect() {
		// The token is cleared even when there is no client to disconnect.
		mToken = null;
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
	}

	/**
	 * Reconnects silently regardless of mConnectOnStart and reports to the listener like any
	 * connect.
	 */
	public void reconnectClient() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
			connect(false);
		}
	}

	public int isGooglePlayServicesAvailable() {
		try {
			// Checks only that the services package is installed, not its version or whether it is
			// enabled.
			mActivity.getPackageManager().getPackageInfo(GoogleApiClient.SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}
