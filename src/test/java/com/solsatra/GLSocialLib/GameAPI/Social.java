/*
 * Base class for the bridge tests. Before each test it resets the bridge statics, the helper token
 * and the fake device account, launches the game activity and clears the engine log; after each
 * test it closes the game. Its helpers install Play services, set the account, sign in, collect
 * the callbacks and build the expected callback lines.
 */
package com.solsatra.GLSocialLib.GameAPI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.solsatra.android.ANMP.GloftNAHM.EngineLog;
import com.solsatra.android.ANMP.GloftNAHM.GL2JNIActivity;
import com.solsatra.android.ANMP.GloftNAHM.Game;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Shared set-up: the game activity and the bridge it builds; the engine journal. */
@RunWith(RobolectricTestRunner.class)
public abstract class Social {
	static final String C = "nativeGameAPIComplete()\n", AVATAR = "http://127.0.0.1/ann.png";
	Activity activity;
	RelativeLayout root;
	GameAPIAndroidGLSocialLib api;

	@Before
	public void up() throws Exception {
		// The bridge keeps its state in statics, so they are reset here; otherwise one test's
		// sign-in would carry into the next.
		GameAPIAndroidGLSocialLib.mHelper = null;
		GameAPIAndroidGLSocialLib.mRequestedClients = 0;
		GameAPIAndroidGLSocialLib.sAuthRequestIsCalling = GameAPIAndroidGLSocialLib.sInitRequestIsCalling = false;
		GameAPIAndroidGLSocialLib.mAchievementManager = null;
		GameAPIAndroidGLSocialLib.mLeadearboardManager = null;
		GameAPIAndroidGLSocialLib.buttonWidth = 0;
		GameHelper.mToken = null;
		GoogleApiClient.sDeviceAccount = null;
		activity = Game.launch();
		root = GL2JNIActivity.rootLayout;
		api = GameAPIAndroidGLSocialLib.s_instance;
		EngineLog.clear();
	}

	@After
	public void down() throws Exception {
		Game.close();
	}

	void services() {
		PackageInfo info = new PackageInfo();
		info.packageName = GoogleApiClient.SERVICES_PACKAGE;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	void account(String... people) {
		// The given people become the friends of the signed-in player.
		GoogleApiClient.sDeviceAccount = new GoogleApiClient.Account("p0", "Ann", AVATAR, "tok-ann", people);
	}

	/** Init with Play services and an account: signed in, and init complete. */
	void signedIn(boolean games, boolean plus, String... people) {
		services();
		account(people);
		GameAPIAndroidGLSocialLib.InitGameAPI(false, games, plus);
		assertEquals(C, log());
		assertEquals(true, GameAPIAndroidGLSocialLib.IsLoggedIn());
	}

	/** The social callbacks the engine got since the last look, once the main looper ran what was posted. */
	static String log() {
		shadowOf(Looper.getMainLooper()).idle();
		// The regex drops every line that does not start with nativeGameAPI, and clearing the log
		// means each call returns only new lines.
		String calls = EngineLog.calls().replaceAll("(?m)^(?!nativeGameAPI).*\n", "");
		EngineLog.clear();
		return calls;
	}

	static String dnc(String message) {
		return "nativeGameAPIDidNotComplete(" + message + ")\n";
	}

	static String cd(String data) {
		return "nativeGameAPICompleteWithData(" + data + ",false,-1)\n";
	}

	Intent started(int requestCode) {
		// Each call takes the next started activity, so it consumes one, and it fails on a
		// different request code.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}
}
