/*
 * Checks the answers the bridge gives when Play services, the account, a client or a server is
 * missing or fails. It also covers the mapping of achievement status codes, silent sign-in on
 * resume, and the authorised POST that RestManager sends to a local server.
 */
package com.solsatra.GLSocialLib.GameAPI;

import static org.robolectric.Shadows.shadowOf;

import static com.solsatra.GLSocialLib.GameAPI.GameAPIAndroidGLSocialLib.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.solsatra.android.ANMP.GloftNAHM.Game;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** What the bridge answers when a client, a sign-in or a server is missing or fails. */
public class SocialRulesTest extends Social {

	@Test
	public void withoutClientOrSignInEachRequestSaysWhy() {
		UnlockAchievement("a1");
		// Before init the helper is null, so the answer carries the NullPointerException text;
		// without a plus client, friends and wall posts answer No Plus Client.
		assertTrue(log().startsWith("nativeGameAPIDidNotComplete(Not logged in! Exception: java.lang.NullPointerException"));
		GetFriends(null);
		PostToWall("hi", "", "", "");
		assertEquals(dnc("No Plus Client") + dnc("No Plus Client"), log());
		InitGameAPI(false, true, true);
		log();
		GetFriendsData(false, false, 0, 0);
		GetUserData("f1");
		// With no services or account, init leaves the friend requests unanswered.
		assertEquals("", log());
		UnlockAchievement("a1");
		IncrementAchievement("a1", 1);
		ShowAchievements();
		SubmitScore("lb", 1);
		ShowAllLeadearboards();
		GetPlayerAvatar();
		assertEquals(dnc("Client not connected") + dnc("Client not connected") + dnc("No Game Client connected")
				+ dnc("Client not connected") + dnc("Client not connected") + dnc("No Avatar could be retrieved"), log());
		ShowPlusOneButton("http://127.0.0.1/page", 3, 2, 200, 50);
		// While no player is signed in, the +1 button stays off screen.
		assertEquals(10000, ((RelativeLayout.LayoutParams) api.getPlusOneButton().getLayoutParams()).leftMargin);
		shadowOf(activity).callOnActivityResult(OPEN_BROWSER, Activity.RESULT_OK, null);
		assertEquals(dnc("Sign In Failed!"), log());
	}

	@Test
	public void gamesPlayerWithoutAvatarIsAnswered() {
		services();
		// This account has no avatar URL, so the avatar request fails even though the player is
		// signed in.
		GoogleApiClient.sDeviceAccount = new GoogleApiClient.Account("p0", "Ann", null, "tok-ann");
		InitGameAPI(false, true, false);
		log();
		GetPlayerAvatar();
		assertEquals(dnc("No Avatar could be retrieved"), log());
	}

	@Test
	public void achievementStatusCodesMapToCallbacks() {
		AchievementManager manager = AchievementManager.getInstance();
		// Status 5 completes, 3003 reports already unlocked, and any other code reports other
		// error with the code appended.
		manager.onAchievementUpdated(5);
		manager.onAchievementUpdated(3003);
		manager.onAchievementUpdated(42);
		assertEquals(C + dnc("onAchievementUpdated: Achievement was already unlocked.")
				+ dnc("onAchievementsUpdated: other error.42"), log());
	}

	@Test
	public void resumeSignsInSilentlyButNotAfterSignOut() {
		services();
		InitGameAPI(false, true, false);
		assertEquals(C, log());
		account();
		// A resume after the account appears signs in silently and completes once; a second resume
		// while signed in reports nothing.
		Game.controller.pause().resume();
		assertEquals(C, log());
		assertTrue(IsLoggedIn());
		Game.controller.pause().resume();
		assertEquals("", log());
		DisconnectFromService();
		log();
		// After an explicit sign out, onStart does not sign in again.
		mHelper.onStart(activity);
		assertFalse(IsLoggedIn());
		assertEquals("", log());
	}

	@Test
	public void restManagerPostsWithBearerAndReportsTheAnswer() throws Exception {
		final List<String> seen = new CopyOnWriteArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			seen.add(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Authorization"));
			// The path /reset answers 204 and every other path answers 500, with no body.
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/reset") ? 204 : 500, -1);
			x.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			RestManager rest = new RestManager(activity);
			rest.getRest(base + "/reset", "tok-ann");
			assertEquals(C, await());
			rest.getRest(base + "/broken", "tok-ann");
			assertEquals(dnc("RestManager: HTTP 500 Internal Server Error"), await());
			assertEquals("[POST Bearer tok-ann, POST Bearer tok-ann]", seen.toString());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * RestManager answers from another thread, so this polls log() every 10 ms for up to 500
	 * tries, about five seconds, and returns empty if nothing arrives.
	 */
	static String await() throws InterruptedException {
		String calls = "";
		for (int i = 0; i < 500 && calls.isEmpty(); i++) {
			Thread.sleep(10);
			calls = log();
		}
		return calls;
	}
}
