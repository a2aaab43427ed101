/*
 * Calls the static GameAPIAndroidGLSocialLib entry points as the engine would, then checks the
 * native callbacks returned by log(), the requested clients, the helper's state and the activities
 * started for result. Social provides the launched game, the fake account and the Play services
 * package. The tests cover init, sign-in and sign-out, paged friends, player data, achievements,
 * leaderboards, sharing, the +1 button and the routing of activity results.
 */
package com.solsatra.GLSocialLib.GameAPI;

import static org.robolectric.Shadows.shadowOf;

import static com.solsatra.GLSocialLib.GameAPI.GameAPIAndroidGLSocialLib.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.PlusOneButton;
import com.google.android.gms.plus.PlusShare;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;

/** The social jobs, driven as the engine drives them, seen through the engine's callbacks. */
public class GameAPIAndroidGLSocialLibTest extends Social {

	/**
	 * Takes the text between the first '(' and the trailing ,false,-1) and parses it as a JSON
	 * array, so the log must hold just one such line.
	 */
	static JSONArray data(String log) throws Exception {
		return new JSONArray(log.substring(log.indexOf('(') + 1, log.lastIndexOf(",false,-1)")));
	}

	@Test
	public void initRequestsClientsPlacesButtonOffScreenAndCompletes() {
		InitGameAPI(false, true, true);
		// Init reports completion even with no account, and the helper gets the bridge as its
		// listener together with both client flags.
		assertEquals(C, log());
		assertEquals(CLIENT_GAMES | CLIENT_PLUS, mRequestedClients);
		assertSame(api, mHelper.mListener);
		assertEquals(CLIENT_GAMES | CLIENT_PLUS, mHelper.mRequestedClients);
		assertFalse(IsLoggedIn());
		// The +1 button is added as the last child of the root, at margins of 10000, which places
		// it off screen until it is shown.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((PlusOneButton) root.getChildAt(root.getChildCount() - 1)).getLayoutParams();
		assertEquals(10000, params.leftMargin);
		assertEquals(10000, params.topMargin);
	}

	@Test
	public void connectGivesTokenAndDisconnectSignsOut() {
		InitGameAPI(false, true, false);
		log();
		ConnectToService();
		// Connecting fails while Play services are missing. With services and an account it
		// completes, and the token is returned until sign out.
		assertEquals(dnc("Sign In Failed!"), log());
		services();
		account();
		ConnectToService();
		assertEquals(C, log());
		assertEquals("tok-ann", GetAccessToken());
		DisconnectFromService();
		assertEquals(C, log());
		assertFalse(IsLoggedIn());
		assertNull(GetAccessToken());
	}

	@Test
	public void friendsComeInPagesAndUsersById() throws Exception {
		String[] people = new String[24];
		for (int i = 0; i < 12; i++) {
			people[2 * i] = "f" + i;
			people[2 * i + 1] = "F" + i;
		}
		signedIn(false, true, people);
		GetFriendsData(false, false, 0, 0);
		JSONArray page = data(log());
		// With twelve friends the first page has 11 entries, and its last is flagged IsLast with
		// token 10. That token returns 14 entries, with f11 at index 12 and no token on the final
		// entry.
		assertEquals(11, page.length());
		assertEquals("F0", page.getJSONObject(0).getString("name"));
		assertEquals("f0", page.getJSONObject(0).getString("id"));
		assertTrue(page.getJSONObject(10).getBoolean("IsLast"));
		assertEquals("10", page.getJSONObject(10).getString("NextPageToken"));
		GetFriends("10");
		page = data(log());
		assertEquals(14, page.length());
		assertEquals("f11", page.getJSONObject(12).getString("id"));
		assertFalse(page.getJSONObject(13).has("NextPageToken"));
		// Ids are matched against the friends and the signed-in player; an unknown id is left out.
		GetUserData("f3,p0,nobody");
		assertEquals("[{\"name\":\"F3\",\"id\":\"f3\"},{\"name\":\"Ann\",\"id\":\"p0\"}]", data(log()).toString());
	}

	@Test
	public void playerIdNameAndAvatar() {
		GetPlayerID();
		GetPlayerName();
		assertEquals(dnc("Not logged in!") + dnc("Not logged in!"), log());
		signedIn(true, true);
		GetPlayerID();
		GetPlayerName();
		GetPlayerAvatar();
		assertEquals(cd("gp0") + cd("Ann") + cd(AVATAR), log());
		SetRequestedClients(CLIENT_PLUS);
		GetPlayerID();
		// With only the plus client, the id comes from the plus person, p0, instead of the games
		// player, gp0.
		assertEquals(cd("p0"), log());
	}

	@Test
	public void achievementsUnlockIncrementRevealAndShow() {
		signedIn(true, false);
		UnlockAchievement("a1");
		IncrementAchievement("a2", 2);
		// The increments add up, 2 plus 3 giving 5 steps on a2, and the achievements screen
		// receives that count with the unlocked list and the revealed a3.
		IncrementAchievement("a2", 3);
		mAchievementManager.revealAchievement("a3");
		assertEquals(C + C + C + C, log());
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, mHelper.getApiClient().popupGravity);
		UnlockAchievement("");
		assertEquals(dnc("onAchievementUpdated: Achievement failed to update because could not find the achievement to update."), log());
		ShowAchievements();
		Intent shown = started(REQUEST_ACHIEVEMENTS);
		assertEquals(Arrays.asList("a1"), shown.getStringArrayListExtra("unlocked"));
		Bundle steps = shown.getBundleExtra("steps");
		assertEquals(5, steps.getInt("a2"));
		assertTrue(steps.containsKey("a3"));
	}

	@Test
	public void leaderboardsSubmitAndShow() {
		signedIn(true, false);
		SubmitScore("lb", 50);
		// Submitting 30 after 50 keeps 50 as the score the leaderboard screen opens with.
		SubmitScore("lb", 30);
		assertEquals(C + C, log());
		ShowLeadearboardWithId("lb");
		assertEquals(50, started(REQUEST_LEADEARBOARD).getLongExtra("score", -1));
		ShowAllLeadearboards();
		started(REQUEST_LEADEARBOARD);
	}

	@Test
	public void postsPhotosAndGameRequestsOpenTheShareBox() throws Exception {
		SetRequestedClients(CLIENT_PLUS);
		PostToWall("hi", "http://127.0.0.1/x", "PLAY", "deep");
		Intent post = started(POST_ON_PAGE);
		assertEquals("hi", post.getCharSequenceExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new String[] { "PLAY", "http://127.0.0.1/x", "deep" }, post.getStringArrayExtra(PlusShare.EXTRA_CALL_TO_ACTION));
		// A missing photo is rejected before any activity starts; an existing file is passed as a
		// file URI stream.
		PostPhotoToWall("/no/such.png", "m");
		assertEquals(dnc("File not found!"), log());
		File photo = File.createTempFile("shot", ".png");
		PostPhotoToWall(photo.getPath(), "m");
		assertEquals(Uri.fromFile(photo), started(POST_ON_PAGE).getParcelableExtra(Intent.EXTRA_STREAM));
		sendGameRequestToFriends("", "m", null);
		assertEquals(dnc("You didn't select any user to get your invitation!"), log());
		sendGameRequestToFriends("f1,f2", "m", "A,B");
		Intent request = started(POST_ON_PAGE);
		assertEquals(Arrays.asList("f1", "f2"), request.getStringArrayListExtra(PlusShare.EXTRA_RECIPIENT_IDS));
		assertEquals(Arrays.asList("A", "B"), request.getStringArrayListExtra(PlusShare.EXTRA_RECIPIENT_NAMES));
		// Ids and names are split on commas, and a missing name falls back to its id, so A with
		// two ids gives A and f2.
		sendGameRequestToFriends("f1,f2", "m", "A");
		assertEquals(Arrays.asList("A", "f2"), started(POST_ON_PAGE).getStringArrayListExtra(PlusShare.EXTRA_RECIPIENT_NAMES));
		photo.delete();
	}

	@Test
	public void plusOneButtonShowsClicksAndHides() {
		signedIn(true, true);
		ShowPlusOneButton("http://127.0.0.1/page", 3, 2, 200, 50);
		PlusOneButton button = api.getPlusOneButton();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
		assertTrue(buttonWidth > 0);
		// These arguments put the left margin at 200 minus half the measured button width and the
		// top margin at 50.
		assertEquals(200 - buttonWidth / 2, params.leftMargin);
		assertEquals(50, params.topMargin);
		button.getChildAt(0).performClick();
		assertEquals("http://127.0.0.1/page", started(PLUS_ONE_REQUEST_CODE).getStringExtra(Intent.EXTRA_TEXT));
		// A cancelled +1 result reports nothing; only RESULT_OK reaches the engine.
		shadowOf(activity).callOnActivityResult(PLUS_ONE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
		shadowOf(activity).callOnActivityResult(PLUS_ONE_REQUEST_CODE, Activity.RESULT_OK, null);
		assertEquals("nativeGameAPIDidPlusOneButton()\n", log());
		HidePlusOneButton();
		assertEquals(-1, root.indexOfChild(button));
	}

	@Test
	public void activityResultsReachTheEngine() {
		services();
		InitGameAPI(false, true, false);
		log();
		ConnectToService();
		started(FAILED_SIGN_IN);
		shadowOf(activity).callOnActivityResult(FAILED_SIGN_IN, Activity.RESULT_CANCELED, null);
		assertEquals(dnc("Sign In Failed!") + "nativeGameAPISetCanceled()\n", log());
		ConnectToService();
		account();
		shadowOf(activity).callOnActivityResult(FAILED_SIGN_IN, Activity.RESULT_OK, null);
		shadowOf(activity).callOnActivityResult(REQUEST_LEADEARBOARD, Activity.RESULT_OK, null);
		assertEquals(C + C, log());
		// A reconnect required result signs out without a callback and leaves only the games
		// client requested.
		shadowOf(activity).callOnActivityResult(REQUEST_ACHIEVEMENTS, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertEquals(C + C, log());
		assertFalse(IsLoggedIn());
		assertEquals(CLIENT_GAMES, mHelper.mRequestedClients);
		int[] codes = { Activity.RESULT_OK, Activity.RESULT_CANCELED, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED,
				GamesActivityResultCodes.RESULT_NETWORK_FAILURE, GamesActivityResultCodes.RESULT_SEND_REQUEST_FAILED, 7 };
		for (int code : codes)
			shadowOf(activity).callOnActivityResult(POST_ON_PAGE, code, null);
		// Share results map in order: OK completes, cancel reports canceled, each failure code
		// gets its own message and an unknown code gets UNKNOWN_ERROR.
		assertEquals(C + "nativeGameAPISetCanceled()\n" + dnc("USER CANCELED!") + dnc("RESULT_SIGN_IN_FAILED!")
				+ dnc("RESULT_NETWORK_FAILURE!") + dnc("RESULT_SEND_REQUEST_FAILED!") + dnc("UNKNOWN_ERROR!"), log());
		shadowOf(activity).callOnActivityResult(OPEN_BROWSER, Activity.RESULT_OK, null);
		assertEquals(C, log());
		assertTrue(IsLoggedIn());
	}
}
