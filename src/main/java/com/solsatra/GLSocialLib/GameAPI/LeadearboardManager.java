/*
 * Wraps the Games leaderboard calls for native callers. Every entry first checks the bridge's
 * GameHelper for a signed-in client and otherwise reports failure to native code at once. The
 * instance holds no state and only routes each call.
 */
package com.solsatra.GLSocialLib.GameAPI;

import android.content.Intent;

import com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib;
import com.google.android.gms.games.Games;

/**
 * Lazily created singleton, like AchievementManager. Each call reports back to native code:
 * showing ends in onActivityResult (REQUEST_LEADEARBOARD), submitting completes at once, and
 * without a signed-in client the answer is "Client not connected".
 */
public class LeadearboardManager
{
	private static LeadearboardManager s_instance = null;

	private LeadearboardManager()
	{
	}

	public static LeadearboardManager getInstance()
	{
		if (s_instance == null)
			s_instance = new LeadearboardManager();

		return s_instance;
	}

	public void showAllLeadearboards()
	{
		GameHelper gh = GameAPIAndroidGLSocialLib.GetGameHelper();
		if (gh != null && gh.isSignedIn())
			show(Games.Leaderboards.getAllLeaderboardsIntent(gh.getApiClient()));
		else GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete( "Client not connected" );
	}

	public void ShowLeadearboard(String leadearboardId)
	{
		GameHelper gh = GameAPIAndroidGLSocialLib.GetGameHelper();
		if (gh != null && gh.isSignedIn())
			show(Games.Leaderboards.getLeaderboardIntent(gh.getApiClient(), leadearboardId));
		else GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete( "Client not connected" );
	}

	private void show(Intent intent)
	{
		ConsoleAndroidGLSocialLib.Log_Debug("LeadearboardManager: show " + intent.getAction());
		// Starting the viewer sends nothing to native code; the report waits for the activity
		// result under this request code.
		GameAPIAndroidGLSocialLib.s_instance.getGameActivity().startActivityForResult(intent, GameAPIAndroidGLSocialLib.REQUEST_LEADEARBOARD);
	}

	public void submitScore(int score, String leadearboardId)
	{
		GameHelper gh = GameAPIAndroidGLSocialLib.GetGameHelper();
		if (gh != null && gh.isSignedIn())
		{
			// The submit is not awaited, so completion is reported once the call has been made,
			// whatever the server later does with it.
			Games.Leaderboards.submitScore(gh.getApiClient(), leadearboardId, score);
			GameAPIAndroidGLSocialLib.nativeGameAPIComplete();
		}
		else GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete( "Client not connected" );
	}
}
