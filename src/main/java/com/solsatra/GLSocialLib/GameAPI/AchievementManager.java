/*
 * Forwards achievement changes for the signed-in player to Google Play Games services and reports
 * each outcome to native code through GameAPIAndroidGLSocialLib. Unlock, increment, set-steps and
 * reveal each fetch the shared GameHelper, send an immediate request and route its status code to
 * onAchievementUpdated, which logs it and signals either completion or failure. When the helper is
 * absent or signed out, no request is sent and failure is reported at once. showAchievements opens
 * the Play Games achievements screen in the game activity, and resetAchievement sends a REST reset
 * request through a lazily created RestManager with the current access token.
 */
package com.solsatra.GLSocialLib.GameAPI;

import android.app.Activity;
import android.content.Context;

import com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;

public class AchievementManager 
{
	/**
	 * Holds the one shared instance, created on the first getInstance call.
	 */
	private static AchievementManager s_instance 	= null;
    /**
     * Stays null until the first resetAchievement call, which builds it from that call's context;
     * later calls reuse it.
     */
    private RestManager mRestManager;
	
    /**
     * Management endpoint hit by resetAchievement.
     */
    private static final String GAME_API_RESET_ACHIEVEMENTS = "https://www.googleapis.com/games/v1management/achievements/reset";

	/**
	 * Private so that instances come only from getInstance.
	 */
	private AchievementManager()
	{
	}
	
	/**
	 * Returns the same instance on every call after the first.
	 */
	public static AchievementManager getInstance()
	{
		if (s_instance == null)
			s_instance = new AchievementManager();
		
		return s_instance;
	}
	
	public void unlockAchievement(String achievementId)
	{
		// The helper can be null before the library is set up; a null or signed-out helper takes
		// the else branch and reports "Client not connected" without contacting the service.
		GameHelper gh = GameAPIAndroidGLSocialLib.GetGameHelper();
		if (gh != null && gh.isSignedIn())
		{
			// The request runs asynchronously, so the native side learns the outcome only when
			// this callback passes the status code to onAchievementUpdated.
			PendingResult<Achievements.UpdateAchievementResult> result = Games.Achievements.unlockImmediate(gh.getApiClient(),achievementId);
			result.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() 
	                {
						@Override
						public void onResult(Achievements.UpdateAchievementResult updateResult) 
						{
							onAchievementUpdated(updateResult.getStatus().getStatusCode());
						}         	
	                }
                    );
		}
		else GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete( "Client not connected" );
	}	
	
	public void incrementAchievement(String achievementId, int numSteps)
	{
		GameHelper gh = GameAPIAndroidGLSocialLib.GetGameHelper();
		if (gh != null && gh.isSignedIn())
		{
			// numSteps is added to the stored progress; status 3002 is reported when the
			// achievement is not incremental.
			PendingResult<Achievements.UpdateAchievementResult> result = Games.Achievements.incrementImmediate(gh.getApiClient(),achievementId,numSteps);
			result.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() 
	                {
						@Override
						public void onResult(Achievements.UpdateAchievementResult updateResult) 
						{
							onAchievementUpdated(updateResult.getStatus().getStatusCode());
						}          	
	                }
                    );
		}
		else GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete( "Client not connected" );
	}	

	public void setAchievementSteps(String achievementId, int numSteps)
	{
		GameHelper gh = GameAPIAndroidGLSocialLib.GetGameHelper();
		if (gh != null && gh.isSignedIn())
		{
			// Unlike incrementImmediate, this sets progress to numSteps instead of adding to it.
			PendingResult<Achievements.UpdateAchievementResult> result = Games.Achievements.setStepsImmediate(gh.getApiClient(),achievementId,numSteps);
			result.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() 
	                {
						@Override
						public void onResult(Achievements.UpdateAchievementResult updateResult) 
						{
							onAchievementUpdated(updateResult.getStatus().getStatusCode());
						}          	
	                }
                    );
		}	
		else GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete( "Client not connected" );
	}	
	
	public void revealAchievement(String achievementId)
	{
		GameHelper gh = GameAPIAndroidGLSocialLib.GetGameHelper();
		if (gh != null && gh.isSignedIn())
        {
			PendingResult<Achievements.UpdateAchievementResult> result = Games.Achievements.revealImmediate(gh.getApiClient(),achievementId);
			result.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() 
	                {
						@Override
						public void onResult(Achievements.UpdateAchievementResult updateResult) 
						{
							onAchievementUpdated(updateResult.getStatus().getStatusCode());
						}        	          	
	                }
                    );
        }
		else GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete( "Client not connected" );
	}	
	
	public void showAchievements()
	{
		GameHelper gh = GameAPIAndroidGLSocialLib.GetGameHelper();
        if (gh != null && gh.isSignedIn()) 
        {
        	// The activity comes from the shared library instance; without one the screen cannot
        	// start, so failure goes to native code and is logged as a major error.
        	Activity currentActivity = GameAPIAndroidGLSocialLib.s_instance.getGameActivity();
        	// The result returns to that activity's onActivityResult tagged with
        	// REQUEST_ACHIEVEMENTS.
        	if( currentActivity != null )
        		currentActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(gh.getApiClient()), GameAPIAndroidGLSocialLib.REQUEST_ACHIEVEMENTS);
        	else
        	{
        		final String message = "Achievements cannot be shown because there is no initialized activity!";
        	    GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete( message );
        	    ConsoleAndroidGLSocialLib.Log_Major_Error( message );
        	}
        }
        else GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete( "No Game Client connected" );
	}


	/**
	 * Codes 0 and 5 count as success and call nativeGameAPIComplete; every other code sets a
	 * non-empty message, so each update sends exactly one of complete or did-not-complete. For
	 * example, 3003 (already unlocked) is reported to native code as a failure.
	 */
	final void onAchievementUpdated(int statusCode)
	{
		// An empty message means success; the check after the switch relies on this.
		String errorMessage = "";
		switch (statusCode) 
        {
			case 0:
			case 5:
				ConsoleAndroidGLSocialLib.Log_Debug( "onAchievementUpdated: Success" );
				GameAPIAndroidGLSocialLib.nativeGameAPIComplete();
				break;
			case 1:
				errorMessage = "onAchievementUpdated: Unexpected error occurred in the service.";
				ConsoleAndroidGLSocialLib.Log_Minor_Error( errorMessage );
				break;
			case 2:
				errorMessage = "onAchievementUpdated: GamesClient needs to reconnect to the service to access this data.";
				ConsoleAndroidGLSocialLib.Log_Minor_Error( errorMessage );
				break;
			case 3:
				errorMessage = "onAchievementUpdated: The device was unable to retrieve the latest data from the network, but has some data cached locally.";
				ConsoleAndroidGLSocialLib.Log_Minor_Error( errorMessage );
				break;
			case 4:
				errorMessage = "onAchievementUpdated: The device was unable to retrieve any data from the network and has no data cached locally.";
				ConsoleAndroidGLSocialLib.Log_Minor_Error( errorMessage );
				break;
			case 7:
				errorMessage = "onAchievementUpdated: The game is not licensed to the user";
				ConsoleAndroidGLSocialLib.Log_Minor_Error( errorMessage );
				break;
			case 3000:
				errorMessage = "onAchievementUpdated: Call to unlock achievement failed.";
				ConsoleAndroidGLSocialLib.Log_Minor_Error( errorMessage );
				break;
			case 3002:
				errorMessage = "onAchievementUpdated: Achievement failed to increment since it is not an incremental achievement.";
				ConsoleAndroidGLSocialLib.Log_Minor_Error( errorMessage );
				break;
			case 3001:
				errorMessage = "onAchievementUpdated: Achievement failed to update because could not find the achievement to update.";
				ConsoleAndroidGLSocialLib.Log_Minor_Error( errorMessage );
				break;
			case 3003:
				errorMessage = "onAchievementUpdated: Achievement was already unlocked.";
				ConsoleAndroidGLSocialLib.Log_Minor_Error( errorMessage );
				break;
			default:
				// Unknown codes carry their number in the message, so 42 gives
				// "onAchievementsUpdated: other error.42".
				errorMessage = "onAchievementsUpdated: other error." + statusCode;
				ConsoleAndroidGLSocialLib.Log_Minor_Error( errorMessage );
				break;
		}
		
		if( !errorMessage.isEmpty() )
		{
			GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete( errorMessage );
			ConsoleAndroidGLSocialLib.Log_Verbose( "onAchievementUpdated: Failed" );
		}
	}
	
	public void resetAchievement( String iD, Context context ) 
	{
		if (mRestManager == null) 
		{
			// The context must be an Activity, or the cast throws ClassCastException.
			mRestManager = new RestManager((Activity) context);
		}
		ConsoleAndroidGLSocialLib.Log_Debug("AchievementManager: resetAchievement");
		// Each call sends the request again, using the access token current at call time.
		mRestManager.getRest(GAME_API_RESET_ACHIEVEMENTS, GameAPIAndroidGLSocialLib.GetAccessToken());
	}
}
