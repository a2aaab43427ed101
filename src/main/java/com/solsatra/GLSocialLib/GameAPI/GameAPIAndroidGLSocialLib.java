/*
 * Bridges native game code to Google Play games services and the Google+ API on Android. Native
 * code drives everything through static methods and gets results only through the native
 * callbacks, either complete (with or without data), canceled or did-not-complete. Shared static
 * state links the calls: the activity and layout come from the constructor, the client bitmask and
 * managers come from InitGameAPI, and the single GameHelper is created lazily. Calls must follow
 * this order: constructor, then InitGameAPI, then sign-in and the other requests. Results of
 * screens opened with startActivityForResult come back through onActivityResult, keyed by the
 * request codes defined here.
 */
package com.solsatra.GLSocialLib.GameAPI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Games.GamesOptions;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.Plus.PlusOptions;
import com.google.android.gms.plus.PlusOneButton;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the GameHelper listener, so sign-in outcomes arrive in onSignInSucceeded and
 * onSignInFailed. Almost all of its state is static, so the last constructed instance and activity
 * serve every call.
 */
public class GameAPIAndroidGLSocialLib implements GameHelper.GameHelperListener {
	static Activity mGameActivity;

	public static GameAPIAndroidGLSocialLib s_instance;
	public static RelativeLayout sFrameLayout;

    /**
     * Stay null until InitGameAPI runs, so achievement and leaderboard calls made earlier throw
     * and are reported as "Not logged in!".
     */
    static AchievementManager mAchievementManager;
    static LeadearboardManager mLeadearboardManager;

    private static boolean isAvatarRequest=false;

	/**
	 * Bit flags that are OR'd into mRequestedClients; CLIENT_ALL is 1|2|4 = 7.
	 */
	static public final int CLIENT_GAMES = 1;
	static public final int CLIENT_PLUS = 2;
	static public final int CLIENT_APPSTATE = 4;
	static public final int CLIENT_ALL = 7;
	/**
	 * Bitmask of the requested clients, tested with & by every request method. InitGameAPI(…,
	 * true, true) sets 1|2 = 3. InitGameAPI only adds bits, while SetRequestedClients replaces the
	 * whole mask.
	 */
	protected static int mRequestedClients = 0;

	public static boolean isLogged=false;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	static public final int REQUEST_ACHIEVEMENTS = 1001;
	static public final int REQUEST_LEADEARBOARD = 1002;

	static public final int FAILED_SIGN_IN = 9001;

	static public final int RC_UNUSED = 9002;

	static public final int POST_ON_PAGE = 1004;

	static public final int PLUS_ONE_REQUEST_CODE = 1005;

	static public final int OPEN_BROWSER = 1006;
	
	/**
	 * Sent back unchanged as the third argument of every nativeGameAPICompleteWithData call;
	 * SetData stores it.
	 */
	static byte[] mRawData;

	/**
	 * Set true when the +1 button is initialised and false when HidePlusOneButton removes it.
	 */
	public static boolean canViewOneButton=false;
	/**
	 * URL the +1 button was last initialised with; InitGameAPI resets it to empty.
	 */
	public static String sOneButtonLink = "";
	
    // Client used to interact with Google APIs
    protected static GameHelper mHelper = null;
    

    //Client used to interact with PlusOneButton
    static PlusOneButton mPlusOneButton = null;

	// parent activity's request was canceled
	public native static void nativeGameAPISetCanceled();

	// parent activity completed
	public native static void nativeGameAPIComplete();

	// parent activity completed with data
	public native static void nativeGameAPICompleteWithData(String data, boolean cached, byte[] rawData);

	// parent native callback - did not complete method upon failure
	public native static void nativeGameAPIDidNotComplete( String msg );

	/**
	 * Tells native code that the +1 dialog returned anything other than canceled.
	 */
	public native static void nativeGameAPIDidPlusOneButton();
	
	// parent notify when user initiate the  logout
	public native static void nativeGameAPINotifyLogout();


	public static native void nativeInit();
	
	// JSON
	static JSONArray s_userData = null;
	
	private static boolean sIsConnectingOnResume = false;
	
	/**
	 * In-flight markers. sAuthRequestIsCalling stops onResume from restarting the helper during a
	 * sign-in or sign-out. sInitRequestIsCalling and sLoginRequestIsCalling decide which request
	 * the next sign-in result answers.
	 */
	static boolean sAuthRequestIsCalling = false;
	static boolean sInitRequestIsCalling = false;
	static boolean sLoginRequestIsCalling = false;

	/**
	 * Must run before any static method, because they all dereference mGameActivity, s_instance or
	 * sFrameLayout.
	 */
	public GameAPIAndroidGLSocialLib(Activity activity, RelativeLayout pLayout)
	{
		ConsoleAndroidGLSocialLib.Log_Debug("Google: GameAPIAndroidGLSocialLib constructor");
		
		mGameActivity = activity;
		s_instance = this;

		sFrameLayout = pLayout;

	}

	/**
	 * Starts the interactive sign-in on the UI thread and returns at once. The outcome reaches
	 * native code later, through onSignInSucceeded or onSignInFailed.
	 */
	public static void ConnectToService() {
		ConsoleAndroidGLSocialLib.Log_Debug("ConnectToService()");

		mGameActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// start the asynchronous sign in flow
				try{
					// The flags are set before sign-in begins, so the listener callbacks treat the
					// result as a login and onResume does not call onStart in the middle of the
					// flow.
					sAuthRequestIsCalling = true;
					sLoginRequestIsCalling = true;
					GetGameHelper().beginUserInitiatedSignIn();

				}catch(Exception e){
					// Clears the flags again, since no listener callback will follow the thrown
					// exception.
					sAuthRequestIsCalling = false;
					sLoginRequestIsCalling = false;
					nativeGameAPIDidNotComplete("Not logged in! Exception: " + e.toString());
				}

			}
		});

	}

	/**
	 * Moves game popups back to the bottom before the sign-out.
	 */
	public static void DisconnectFromService() {
		ConsoleAndroidGLSocialLib.Log_Debug("Signing out!!");

		isPopupOnTop(false);

		mGameActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {


				try{
					sAuthRequestIsCalling = true;

					// Success is reported straight after signOut, without waiting for any listener
					// callback.
					GetGameHelper().signOut();
					nativeGameAPIComplete();

				}catch(Exception e){
					sAuthRequestIsCalling = false;

					ConsoleAndroidGLSocialLib.Log_Debug("Sign out Exception: " + e.toString());
					// After reporting the failure, the helper is forced to disconnect, so the
					// client is no longer connected even when signOut threw.
					nativeGameAPIDidNotComplete("Sign out Exception: " + e.toString());

					// Force the disconnection
					GetGameHelper().disconnect();
				}

			}
		});

	}


	/**
	 * Calling GetGameHelper first makes sure a helper exists. The value returned is whatever
	 * GameHelper's static token field holds at that moment.
	 */
	public static String GetAccessToken() {

		ConsoleAndroidGLSocialLib.Log_Debug("GetAccessToken");
		GetGameHelper();
		return GameHelper.mToken;
	}


	/**
	 * Starts a friends listing from the first page. The score arguments are not read.
	 */
	public static void GetFriendsData(boolean fetch_top_scores, boolean fetch_scores_rank,
                                      int score_type, int time_span) {

		try{
			GetFriends(null);
		}catch(Exception e){
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + e.toString());
		}

	}


	/**
	 * Lists the people visible to the signed-in Google+ user, one page per call. A null pageToken
	 * starts a new list, and a token from an earlier result appends the next page to the same
	 * s_userData array.
	 */
	public static void GetFriends(String pageToken){

		ConsoleAndroidGLSocialLib.Log_Debug("GetFriends - pageToken = " + pageToken);

		try{
			if((mRequestedClients & CLIENT_PLUS) == 0){

				ConsoleAndroidGLSocialLib.Log_Debug("No Plus Client");
				nativeGameAPIDidNotComplete("No Plus Client" );
			}else{

				// Only the first page resets the buffer. Later pages add to what the earlier pages
				// collected.
				if(pageToken == null){

					ConsoleAndroidGLSocialLib.Log_Debug("nextPageToken = null -> clear friends buffer");
					s_userData = new JSONArray();
				}

				GameHelper aHelper = GetGameHelper();

				if(aHelper != null && aHelper.isSignedIn()){

					ConsoleAndroidGLSocialLib.Log_Debug( "Google: GetFriends - IsSignedIn" );


					// The load is asynchronous, and the reply comes in onResult. If the status is
					// not a success, no native callback is made.
					Plus.PeopleApi.loadVisible( aHelper.getApiClient(), pageToken)
							.setResultCallback(new ResultCallback<People.LoadPeopleResult>() {

								@Override
								public void onResult(People.LoadPeopleResult peopleData) {


									ConsoleAndroidGLSocialLib.Log_Debug("peopleData != null = " + (peopleData != null));
									if(peopleData != null){

										ConsoleAndroidGLSocialLib.Log_Debug("peopleData.getStatus().isSuccess() = " + peopleData.getStatus().isSuccess());
										if(peopleData.getStatus().isSuccess()){

											PersonBuffer personBuffer = peopleData.getPersonBuffer();
											String nextPageToken = peopleData.getNextPageToken();

											ConsoleAndroidGLSocialLib.Log_Debug("nextPageToken = " + nextPageToken);

											ConsoleAndroidGLSocialLib.Log_Debug( "personBuffer != null = " + (personBuffer != null));
											try {
												if (personBuffer != null){

													JSONObject InfoObj = null;
													// Each visible person becomes {"name", "id"} in
													// s_userData.
													if (personBuffer.getCount() > 0){
														ConsoleAndroidGLSocialLib.Log_Debug( "personBuffer.getCount() = " + personBuffer.getCount() );

														//Fill the JSONObject
														for(int i = 0; i < personBuffer.getCount(); i ++){
															InfoObj = new JSONObject();
															InfoObj.put("name", personBuffer.get(i).getDisplayName());
															InfoObj.put("id", personBuffer.get(i).getId());
															s_userData.put(InfoObj);
														}

													}

													// Each page ends with a trailer object. With 3
													// people on the first page the array holds 4
													// elements, and the last one carries NextPageToken.
													// With org.json, a null token leaves that key out,
													// which marks the final page.
													InfoObj = new JSONObject();
													InfoObj.put("IsLast", true);
													InfoObj.put("TotalScore", 0);
													InfoObj.put("NextPageToken", nextPageToken);
													s_userData.put(InfoObj);

													// The buffer is released only after every entry has
													// been copied into JSON.
													personBuffer.release();
												}

												// Sends the whole accumulated array, including the
												// trailers of earlier pages.
												nativeGameAPICompleteWithData( s_userData.toString(), false, mRawData );

											} catch (Exception ex) {

												nativeGameAPICompleteWithData( ex.toString(), true, mRawData );
												nativeGameAPIDidNotComplete( "Exception: " + ex.toString() );
												ex.printStackTrace();
											}
										}
									}

								}
							});

				}
			}

		}catch(Exception e){
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + e.toString());
		}

	}


	/**
	 * Creates the shared helper on the first use and returns the same one afterwards. The helper
	 * is bound to the activity current at that time.
	 */
	public static GameHelper GetGameHelper() {

		if (mHelper == null) {
			ConsoleAndroidGLSocialLib.Log_Debug("GameAPIAndroidGLSocialLib create a new GameHelper");
			mHelper = new GameHelper(mGameActivity);

		}

		return mHelper;

	}


	/**
	 * Returns an avatar URL. When both clients are requested, the Google+ profile image wins over
	 * the Games icon: with a mask of 3 the Plus branch runs.
	 */
	public static void GetPlayerAvatar() {

		try {
			ConsoleAndroidGLSocialLib.Log_Debug("GetPlayerAvatar");

			// A person with no image, or an image with no URL, is reported as a failure, not as an
			// empty string.
			if ((mRequestedClients & CLIENT_PLUS) != 0) {
				ConsoleAndroidGLSocialLib.Log_Debug("GetCurrentPerson");
				Person aPlayer = Plus.PeopleApi.getCurrentPerson(GetGameHelper().getApiClient());

				if (aPlayer == null || aPlayer.hasImage() == false || aPlayer.getImage().hasUrl() == false) {
					nativeGameAPIDidNotComplete("No Avatar could be retrieved" );
				} else {
					
					//send URL to Avatar now
					nativeGameAPICompleteWithData( aPlayer.getImage().getUrl(), false, mRawData);
				}

			} else if ((mRequestedClients & CLIENT_GAMES) != 0) {
				ConsoleAndroidGLSocialLib.Log_Debug("GetCurrentPlayer");
				// The Games player icon URI is sent as a string only when hasIconImage is true.
				Player aPlayer = Games.Players.getCurrentPlayer(GetGameHelper().getApiClient());

				if (aPlayer == null) {
					nativeGameAPIDidNotComplete("No player was retrieved" );
				}
				else if ( aPlayer.hasIconImage() ) {
					//send URL to Avatar now
					nativeGameAPICompleteWithData( aPlayer.getIconImageUri().toString(), false, mRawData );
				}
				else {
					nativeGameAPIDidNotComplete("No Avatar could be retrieved" );
				}

			} else {
				nativeGameAPIDidNotComplete("No Game Client & No Plus Client connected" );
			}

		} catch (Exception e) {
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + e.toString());
		}


	}

	/**
	 * Unlike the avatar lookup, this prefers the Games player id when both clients are requested.
	 * The Plus id is used only when the Games bit is clear.
	 */
	public static void GetPlayerID(){

		if (IsLoggedIn()) {

			try {

				// The whole lookup runs only when IsLoggedIn is true, so a helper that was never
				// created reports "Not logged in!".
				if ((mRequestedClients & CLIENT_GAMES) != 0) {
					String playerID = Games.Players.getCurrentPlayerId( GetGameHelper().getApiClient() );
					nativeGameAPICompleteWithData( playerID, false, mRawData );
				}

				else if ((mRequestedClients & CLIENT_PLUS) != 0) {

					Person aPlayer = Plus.PeopleApi.getCurrentPerson( GetGameHelper().getApiClient() );

					if ( aPlayer != null ) {
						nativeGameAPICompleteWithData( aPlayer.getId(), false, mRawData );
					} else {
						nativeGameAPIDidNotComplete( "No Id could be retrieved" );
					}
				}

				else {
					nativeGameAPIDidNotComplete( "No Game Client & No Plus Client connected" );
				}

			} catch(Exception e) {
				nativeGameAPIDidNotComplete( "Exception raised when attempting to retrieve user id: " + e.toString() );
			}
		}

		else {
			nativeGameAPIDidNotComplete( "Not logged in!" );
		}


	}

	/**
	 * Follows the same priority as GetPlayerID, Games first and then Plus. It sends the display
	 * name, or a failure when no player or person is returned.
	 */
	public static void GetPlayerName() {
		if (IsLoggedIn()) {

			try {

				if ( (mRequestedClients & CLIENT_GAMES) != 0 ) {
					Player player = Games.Players.getCurrentPlayer( GetGameHelper().getApiClient() );

					if ( player != null ) {
						nativeGameAPICompleteWithData( player.getDisplayName(), false, mRawData);
					} else {
						nativeGameAPIDidNotComplete( "No player could be retrieved\n" );
					}

				}

				else if ((mRequestedClients & CLIENT_PLUS) != 0) {

					Person aPlayer = Plus.PeopleApi.getCurrentPerson( GetGameHelper().getApiClient() );

					if (aPlayer != null) {
						nativeGameAPICompleteWithData( aPlayer.getDisplayName(), false, mRawData);
					} else {
						nativeGameAPIDidNotComplete( "No person could be retrieved" );
					}
				}

				else {
					nativeGameAPIDidNotComplete( "No Game Client & No Plus Client connected" );
				}


			} catch(Exception e) {
				nativeGameAPIDidNotComplete( "Exception raised when attempting to retrieve user name: " + e.toString() );
			}
		}

		else {
			nativeGameAPIDidNotComplete( "Not logged in!" );
		}

	}

	/**
	 * Loads Google+ profiles for a comma-separated id list and replies with a JSON array of
	 * {"name", "id"} objects. It has no paging trailer.
	 */
	public static void GetUserData(String userIds) {

		try{

			if( (mRequestedClients & CLIENT_PLUS) == 0 ){
				nativeGameAPIDidNotComplete("No Plus Client" );
			}
			else{

				// "a,b" becomes the two ids a and b. A null userIds throws here and is reported by
				// the outer catch.
				String [] listIDs = userIds.split(",");

				if( (mRequestedClients & CLIENT_PLUS) == 0 ){

					ConsoleAndroidGLSocialLib.Log_Debug("No Plus Client");
					nativeGameAPIDidNotComplete("No Plus Client" );
				}else{

					// Starts a fresh array, which replaces any friends list that GetFriends was
					// building.
					s_userData = new JSONArray();

					GameHelper aHelper = GetGameHelper();

					if(aHelper != null && aHelper.isSignedIn()){

						ConsoleAndroidGLSocialLib.Log_Debug( "Google: GetUserData - IsSignedIn" );


						// The reply is asynchronous, and a failed status sends nothing to native
						// code.
						Plus.PeopleApi.load( aHelper.getApiClient(), listIDs )
								.setResultCallback(new ResultCallback<People.LoadPeopleResult>() {

									@Override
									public void onResult(People.LoadPeopleResult peopleData) {
										if (peopleData != null) {
											if (peopleData.getStatus().isSuccess()) {
												PersonBuffer personBuffer = peopleData.getPersonBuffer();

												try {
													if (personBuffer != null) {

														JSONObject InfoObj = null;
														ConsoleAndroidGLSocialLib.Log_Debug("personBuffer.getCount() = " + personBuffer.getCount());
														//Fill the JSONObject
														for (int i = 0; i < personBuffer.getCount(); i++) {
															InfoObj = new JSONObject();

															InfoObj.put("name", personBuffer.get(i).getDisplayName());
															InfoObj.put("id", personBuffer.get(i).getId());
															s_userData.put(InfoObj);
														}

														// The buffer is released before the JSON string is
														// sent.
														personBuffer.release();
													}

													nativeGameAPICompleteWithData(s_userData.toString(), false, mRawData);

												} catch (Exception ex) {
													nativeGameAPIDidNotComplete("Exception: " + ex.toString());
												}

											}
										}


									}
								});

					}
				}
			}

		}catch(Exception e){
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + e.toString());
		}

	}

    /**
     * Takes the button out of the layout on the UI thread. The button object itself is kept for
     * later ShowPlusOneButton calls.
     */
    public static void HidePlusOneButton(){

		mGameActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				canViewOneButton=false;

				sFrameLayout.removeViewInLayout(mPlusOneButton);
			}
		});
	}

	/**
	 * Managers are used directly, so an uninitialised manager or a disconnected client surfaces as
	 * a caught exception.
	 */
	public static void IncrementAchievement(String achievementID, int byAmount){

		try{
			mAchievementManager.incrementAchievement(achievementID, byAmount);
		}catch(Exception e){
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + e.toString());
		}
	}

	/**
	 * Configures the requested clients, connects the helper and prepares a hidden +1 button, all
	 * on the UI thread. The useAppState argument is not read.
	 */
	public static void InitGameAPI(final boolean useAppState, final boolean useGames, final boolean usePlus) {
		ConsoleAndroidGLSocialLib.Log_Debug("Setting up Game Services & Plus Client");
		mGameActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {


				// Both flags are set, so the first sign-in result is reported to native code as
				// the completion of init. A failed sign-in here still ends in
				// nativeGameAPIComplete.
				sInitRequestIsCalling = true;
				sAuthRequestIsCalling = true;
				
				if( useGames == true ){

					GamesOptions.Builder builder = GamesOptions.builder()
							.setShowConnectingPopup(false);

					GetGameHelper().setGamesApiOptions(builder.build());
					// The Games popups are turned off through setShowConnectingPopup(false).
					mRequestedClients |= CLIENT_GAMES;

				}

				if( usePlus == true){

					PlusOptions.Builder pbuilder = new PlusOptions.Builder();

					GetGameHelper().setPlusApiOptions( pbuilder.build() );
					mRequestedClients |= CLIENT_PLUS;
				}

				// setup must be given the mask before onStart connects, so only the requested APIs
				// are added to the client.
				GetGameHelper().setup(s_instance, mRequestedClients);
				GetGameHelper().onStart(mGameActivity);

				// Income Achievements Manager
				mAchievementManager = AchievementManager.getInstance();

				// Income Leader Board Manager
				mLeadearboardManager = LeadearboardManager.getInstance();
				
				
				// The button of an earlier init is removed before the new one is made, so that it
				// does not stay in the layout.
				sFrameLayout.removeViewInLayout(mPlusOneButton);

				//Create new PlusOneButton
				mPlusOneButton = new PlusOneButton(mGameActivity.getApplicationContext());
				mPlusOneButton.setAnnotation(2);
				mPlusOneButton.setSize(3);

				mPlusOneButton.setOnPlusOneClickListener(sPlusOneListener);
				sOneButtonLink = "";
				mPlusOneButton.initialize(sOneButtonLink, sPlusOneListener);
				canViewOneButton = true;

				//Add it to the screen
				sFrameLayout.addView(mPlusOneButton);

				// Place it off screen
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlusOneButton.getLayoutParams();
				// The cast to RelativeLayout.LayoutParams holds because addView into the
				// RelativeLayout gives the button params of that type.
				params.leftMargin = 10000;
				params.topMargin = 10000;
				mPlusOneButton.setLayoutParams(params);
				
				
			}
		});


	}

	/**
	 * Does not create the helper, so it stays false until InitGameAPI or another GetGameHelper
	 * call has made one and it has signed in.
	 */
	public static boolean IsLoggedIn() {
		return mHelper != null && mHelper.isSignedIn();
	}

	/**
	 * Shares a local image file with a text message through the Google+ share dialog. The result
	 * comes back under POST_ON_PAGE.
	 */
	public static void PostPhotoToWall(String photoUrl, String message){

		if((mRequestedClients & CLIENT_PLUS) == 0){
			nativeGameAPIDidNotComplete("No Plus Client" );
		}else{

			//Open image and set photoUrl to its URI
			File picture = new File( photoUrl );
			Uri picture_uri = Uri.fromFile( picture );

			// A path that does not exist is rejected before any intent is built.
			if ( picture.exists() )
			{
				Intent shareIntent = new PlusShare.Builder(mGameActivity)
						.setStream( picture_uri )
						.setText( message )
						.setType("image/png")
						.getIntent();
				// The share intent is built on the calling thread, and only the activity start is
				// posted to the UI thread.
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


				mGameActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try{

							mGameActivity.startActivityForResult( shareIntent, POST_ON_PAGE );

						}catch(Exception e){

							nativeGameAPIDidNotComplete( "startActivity failed! exception: " + e.toString() );


						}
					}});

			}else{
				nativeGameAPIDidNotComplete( "File not found!" );
			}

		}

	}

	/**
	 * Opens the Google+ share dialog for a text post. The result is reported through
	 * onActivityResult under POST_ON_PAGE.
	 */
	public static void PostToWall(String message, String deeplink_id, String paramsString, String source_link){

		ConsoleAndroidGLSocialLib.Log_Info("postToWall()");
		ConsoleAndroidGLSocialLib.Log_Info("postToWall() msg: " + message);
		ConsoleAndroidGLSocialLib.Log_Info("postToWall() link: " + deeplink_id);
		ConsoleAndroidGLSocialLib.Log_Info("postToWall() actionLabel: " + paramsString);
		ConsoleAndroidGLSocialLib.Log_Info("postToWall() deepLinkID: " + source_link);

		if((mRequestedClients & CLIENT_PLUS) == 0){
			nativeGameAPIDidNotComplete("No Plus Client" );
		}else{

			PlusShare.Builder builder = new PlusShare.Builder(mGameActivity);

			builder.setText( message );
			builder.setType("text/plain");

			// With an empty deeplink_id only the text is shared. Otherwise it is parsed as the
			// content URL and also used as the call-to-action target, with paramsString as the
			// label and source_link as the deep-link id.
			if ( deeplink_id.length() > 0 ){
				Uri uri = Uri.parse( deeplink_id );
				builder.setContentUrl( uri )
						.addCallToAction( paramsString, uri, source_link)
						.setContentDeepLinkId( source_link );
			}


			// Declared final so the Runnable posted to the UI thread can use it.
			final Intent intent = builder.getIntent();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			mGameActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try{

						mGameActivity.startActivityForResult( intent, POST_ON_PAGE );

					}catch(Exception e){

						nativeGameAPIDidNotComplete( "startActivity failed! exception: " + e.toString() );


					}
				}});


		}

	}

	/**
	 * Passes "all" with the activity to the manager.
	 */
	public static void ResetAchievements(){
		try{
			mAchievementManager.resetAchievement("all", mGameActivity);
		}catch(Exception e){
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + e.toString());
		}
	}

	/**
	 * Replaces the whole mask. Calling it after InitGameAPI changes which branches the request
	 * methods take, but the already configured helper is unchanged.
	 */
	public static void SetRequestedClients( int requestedClients ){
		mRequestedClients = requestedClients;
	}

	/**
	 * On failure it also asks the helper to reconnect, so a later attempt can succeed.
	 */
	public static void ShowAchievements(){
		try{
			mAchievementManager.showAchievements();
		}catch(Exception e){
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + e.toString());
			GetGameHelper().reconnectClient();
		}
	}

	public static void ShowAllLeadearboards(){
		try{
			mLeadearboardManager.showAllLeadearboards();
		}catch(Exception e){
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + e.toString());
		}
	}

	public static void ShowLeadearboardWithId(String leaderboardId){

		try{
			mLeadearboardManager.ShowLeadearboard( leaderboardId );
		}catch(Exception e){
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + e.toString());
		}
	}

	/**
	 * Shows the +1 button at margin 0,0 with the size and annotation used at init. Nothing happens
	 * while the helper has not been created.
	 */
	public static void ShowPlusOneButton(final String URL){

		mGameActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (mHelper != null) {
					mPlusOneButton.setSize(3);
					mPlusOneButton.setAnnotation(2);

					insideShowPlusOneButton(URL, 0, 0);
				}

			}
		});
	}

	/**
	 * Places the button so that its horizontal centre falls at marginLeft. With marginLeft 200 and
	 * a measured width of 80, the left margin becomes 200 - 40 = 160.
	 */
	public static void ShowPlusOneButton(final String URL, final int size, final int annotation, final int marginLeft, final int marginTop){

		mGameActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (mHelper != null) {

					// The width is measured once and cached. While it is still 0, it is measured
					// again on each call, and the offset is 0.
					if( buttonWidth == 0 )
						getButtonWidth( mPlusOneButton );

					mPlusOneButton.setSize(size);
					mPlusOneButton.setAnnotation(annotation);

					insideShowPlusOneButton(URL, marginLeft - (buttonWidth / 2), marginTop);

				}

			}
		});


	}

	public static void SubmitScore(String leadearboardId, int scoreId){

        try{
            mLeadearboardManager.submitScore(scoreId, leadearboardId);
        }catch(Exception e){
            nativeGameAPIDidNotComplete("Not logged in! Exception: " + e.toString());
        }

	}

	public static void UnlockAchievement(String achievementID){

		try{
			isPopupOnTop(true);

			mAchievementManager.unlockAchievement(achievementID);
		}catch(Exception e){
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + e.toString()+" "+e.getMessage());
		}

	}

	
	/**
	 * Depth-first search of the view tree for a Button, rendered to its drawing cache to read the
	 * width in pixels.
	 */
	static void getButtonWidth(ViewGroup v) {
		try {
			final int count = v.getChildCount();

			for (int i = 0; i < count; i++) {

				final View child = v.getChildAt(i);

				if (child instanceof ViewGroup) {
					getButtonWidth( (ViewGroup)child );
				} else if (child instanceof Button) {
					
		            // with the resulted button object, calculate its width
					child.buildDrawingCache();
					Bitmap ic_bitmap = child.getDrawingCache();
					if (ic_bitmap != null) {
						// A null cache leaves buttonWidth as it was.
						buttonWidth = ic_bitmap.getWidth();
					}
					// This ends only the current level of the recursion. A parent level goes on
					// looping through its remaining children.
					return;
					
					
				}
			}

		} catch (Exception e) {
			System.out.println("Error:" + e.toString());
		}
	}
	
	/**
	 * Width in pixels of the +1 button. 0 means it has not been measured yet.
	 */
	public static int buttonWidth = 0;
	
	/**
	 * Re-initialises the button with URL and moves it to the given margins. It does this only
	 * while signed in and is silent otherwise.
	 */
	public static void insideShowPlusOneButton(final String URL, final int marginLeft, final int marginTop){
		try{
			if(mHelper != null && mHelper.isSignedIn()){

				mPlusOneButton.setOnPlusOneClickListener(sPlusOneListener);
				sOneButtonLink = URL;
				ConsoleAndroidGLSocialLib.Log_Debug("Google:  mPlusOneButton.initialize");
				mPlusOneButton.initialize(sOneButtonLink, sPlusOneListener);

				ConsoleAndroidGLSocialLib.Log_Debug("Google: GameAPIAndroidGLSocialLib ShowPlusOneButton");
				canViewOneButton = true;
				
				
				// The button is removed first, because adding a view that already has a parent
				// throws. Removing it when it is not in the layout has no effect.
				sFrameLayout.removeViewInLayout(mPlusOneButton);

				//Add it to the screen
				sFrameLayout.addView(mPlusOneButton);

				// The params are read after addView, since only then are they RelativeLayout
				// params.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlusOneButton.getLayoutParams();
				params.leftMargin = marginLeft;
				params.topMargin = marginTop;
				mPlusOneButton.setLayoutParams(params);

			}
		} catch (Exception e) {
			ConsoleAndroidGLSocialLib.Log_Debug("Google: Error on initialize mPlusOneButton: " + e.toString());
		}
	}

	// The click listener passed to the PlusOneButton
	public static PlusOneButton.OnPlusOneClickListener sPlusOneListener =
			new PlusOneButton.OnPlusOneClickListener() {

				@Override
					public void onPlusOneClick(Intent intent) {

					// The button hands over the intent for the +1 dialog. It is started with
					// PLUS_ONE_REQUEST_CODE so that the answer reaches onActivityResult.
					ConsoleAndroidGLSocialLib.Log_Debug("Google:  onPlusOneClick");

					// Launch the interactive +1 dialog for the associated URL
					mGameActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try{
								ConsoleAndroidGLSocialLib.Log_Debug("Google:  mGameActivity.startActivityForResult(intent, PLUS_ONE_REQUEST_CODE);");

								mGameActivity.startActivityForResult(intent, PLUS_ONE_REQUEST_CODE);

							}catch(Exception e){
								nativeGameAPIDidNotComplete("startActivity failed! exception: " + e.toString());
							}
						}});

				}
			};
			
						
			/**
			 * Stores the bytes that every later CompleteWithData call sends along.
			 */
			public void SetData( byte[] data ) {
				mRawData = data;
			}

			public Activity getGameActivity(){

				return mGameActivity;
			}
			
			public PlusOneButton getPlusOneButton(){
				ConsoleAndroidGLSocialLib.Log_Debug("Google: getPlusOneButton()");
				return mPlusOneButton;
			}

			/**
			 * Must be forwarded from the host activity's onActivityResult. Each request code maps
			 * the screen result to native callbacks, and unknown codes are ignored.
			 */
			public void onActivityResult( int requestCode, int resultCode, Intent data ){

				ConsoleAndroidGLSocialLib.Log_Debug( "Google: onActivityResult() requestCode=" + requestCode + " and resultCode=" + resultCode );

				switch( requestCode ) {

					// The helper receives the sign-in resolution result, and it reports through
					// the listener methods. A cancel is also reported to native code directly.
					case FAILED_SIGN_IN:
						if ( mHelper == null ) {
							ConsoleAndroidGLSocialLib.Log_Debug( "Google: mHelper is null" );
						} else {
							mHelper.onActivityResult(requestCode, resultCode, data);
						}

						if( resultCode == Activity.RESULT_CANCELED ) {
							nativeGameAPISetCanceled();
						}

						break;

					case REQUEST_ACHIEVEMENTS:

						nativeGameAPIComplete();

						// The achievements screen counts as complete before the reconnect check.
						// On a reconnect-required result, the Games client is dropped, the user is
						// signed out, and the Games client is requested again.
						if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
							GetGameHelper().removeClient(CLIENT_GAMES);
							DisconnectFromService();
							GetGameHelper().addClient(CLIENT_GAMES);
						}

						break;

					case REQUEST_LEADEARBOARD:

						nativeGameAPIComplete();

						if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
							GetGameHelper().removeClient(CLIENT_GAMES);
							DisconnectFromService();
							GetGameHelper().addClient(CLIENT_GAMES);
						}

						break;

					// Maps the share screen's result code to native callbacks. A cancel sends both
					// set-canceled and did-not-complete.
					case POST_ON_PAGE:

						switch( resultCode ) {

							case Activity.RESULT_OK:
								nativeGameAPIComplete();
								break;

							case Activity.RESULT_CANCELED:
								nativeGameAPISetCanceled();
								nativeGameAPIDidNotComplete("USER CANCELED!");
								break;

							case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
								nativeGameAPIDidNotComplete("RESULT_SIGN_IN_FAILED!");
								break;

							case GamesActivityResultCodes.RESULT_NETWORK_FAILURE:
								nativeGameAPIDidNotComplete("RESULT_NETWORK_FAILURE!");
								break;

							case GamesActivityResultCodes.RESULT_SEND_REQUEST_FAILED:
								nativeGameAPIDidNotComplete("RESULT_SEND_REQUEST_FAILED!");
								break;

							default:
								nativeGameAPIDidNotComplete("UNKNOWN_ERROR!");
								break;
						}
						break;


					case PLUS_ONE_REQUEST_CODE:

						ConsoleAndroidGLSocialLib.Log_Debug( "PLUS_ONE_REQUEST_CODE: resultCode=" + resultCode );

						// Any result other than canceled counts as a +1.
						if( resultCode != Activity.RESULT_CANCELED ) {

							ConsoleAndroidGLSocialLib.Log_Debug("onPlusOneButton: You set +1 for this app!");
							nativeGameAPIDidPlusOneButton();
						}
						break;

					// Checks sign-in again after an external browser screen returns.
					case OPEN_BROWSER:

						ConsoleAndroidGLSocialLib.Log_Debug( "OPEN_BROWSER: resultCode=" + resultCode );

						if( mHelper != null ){
							// If Play services are not available, the result code together with
							// IsLoggedIn decides the outcome. If they are available, the
							// interactive sign-in is started again.
							if ( GetGameHelper().isGooglePlayServicesAvailable() != ConnectionResult.SUCCESS ) {
								if( IsLoggedIn() == true && resultCode == Activity.RESULT_OK ) {
									onSignInSucceeded();
								}
								else {
									onSignInFailed();
								}
							} else {
								ConnectToService();
							}
						}
						else {
							ConsoleAndroidGLSocialLib.Log_Debug( "Google: mHelper is null" );
							onSignInFailed();
						}

						break;

					default:
						break;

				}

			}

			/**
			 * Listener callback. A pending init is completed even when sign-in failed, which lets
			 * init finish without a signed-in user. Otherwise a pending login is reported as
			 * failed, unless the attempt came from a resume.
			 */
			@Override
			public void onSignInFailed() {
				sAuthRequestIsCalling = false;

				ConsoleAndroidGLSocialLib.Log_Debug("onSignInFailed");
				
				// Init takes priority. After init has been answered, the flag is false, so later
				// results go to the login branch.
				if( sInitRequestIsCalling == true  ) {

					sInitRequestIsCalling = false;
				nativeGameAPIComplete();
				}
            else
				if(sIsConnectingOnResume == false){
					sLoginRequestIsCalling = false;
					nativeGameAPIDidNotComplete("Sign In Failed!");
				}
				else{
					sIsConnectingOnResume = false;
				}

			}

			/**
			 * Mirrors onSignInFailed: it answers either the pending init or the login. A
			 * connection made while resuming is not reported.
			 */
			@Override
			public void onSignInSucceeded() {
				sAuthRequestIsCalling = false;

				ConsoleAndroidGLSocialLib.Log_Debug("onSignInSucceeded");

				if( sInitRequestIsCalling == true ) {

					sInitRequestIsCalling = false;
					nativeGameAPIComplete();
				}
				else
				if(sIsConnectingOnResume == false) {
					sLoginRequestIsCalling = false;
					nativeGameAPIComplete();
				}
				else {
					sIsConnectingOnResume = false;
				}

			}


			/**
			 * Must be forwarded from the host activity's onResume. It reconnects the helper, but
			 * it skips this while a sign-in or sign-out is in progress.
			 */
			public void onResume()
			{
				mGameActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						try{

							// Calling onStart during an ongoing sign-in could start a second
							// connection attempt, so the flag holds it back.
							if( sAuthRequestIsCalling == false ){
								GetGameHelper().onStart(mGameActivity);
							}

						}catch(Exception e){
							nativeGameAPIDidNotComplete("GetGameHelper()>Connect() Failed!  -  Exception: " + e.toString());
						}

					}
				});

			}

    /**
     * Sets where Games popups such as achievement unlocks appear: top centre when true, bottom
     * centre when false. Any exception, such as a client not yet built, is ignored so that the
     * caller goes on.
     */
    public static void isPopupOnTop(final boolean onTop) {
        try {
            if(onTop) {
                Games.setGravityForPopups(GetGameHelper().getApiClient(), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            } else {
                Games.setGravityForPopups(GetGameHelper().getApiClient(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens the Google+ share dialog addressed to the given comma-separated ids, with a fixed
     * content URL and a "PLAY" call to action. The result is reported under POST_ON_PAGE.
     */
    public static void sendGameRequestToFriends(final String uids, final String message, final String names) {
        if (uids == null || uids.isEmpty()) {
            nativeGameAPIDidNotComplete("You didn't select any user to get your invitation!");
            return;
        }

        if (message != null) {
            ConsoleAndroidGLSocialLib.Log_Info("sendGameRequestToFriends() message: " + message);
        }
        ConsoleAndroidGLSocialLib.Log_Info("sendGameRequestToFriends() uids: " + uids);

        if ((mRequestedClients & CLIENT_PLUS) == 0) {
            nativeGameAPIDidNotComplete("No Plus Client");
        } else {
            // Recipients are built in id order.
            List<Person> sendMessageTo = new ArrayList<>();
            String[] fuids = uids.split(",");
            // If no names are given, the ids are used as names, and so for ids past the end of
            // the names list.
            String[] fnames = fuids;
            int friendsNumber = fuids.length;
            if (names != null && !names.equals("")) {
                fnames = names.split(",");
            }

            for (int i = 0; i < friendsNumber; i++) {
                // Names are matched to ids by position. With uids "a,b,c" and names "A,B", the
                // recipients are A, B and c.
                sendMessageTo.add(PlusShare.createPerson(fuids[i], i < fnames.length ? fnames[i] : fuids[i]));
            }

            PlusShare.Builder builder = new PlusShare.Builder(mGameActivity);
            builder.setText(message);
            builder.setType("text/plain");
            builder.setRecipients(sendMessageTo);

            // The same content URL is used for every invitation, and it also serves as the
            // call-to-action target.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.solsatra.android.ANMP.GloftNAHM");
            builder.setContentUrl(uri);

            String actionLabel = "PLAY";
            String deepLinkId = "POST";
            builder.addCallToAction(actionLabel, uri, deepLinkId);
            builder.setContentDeepLinkId(deepLinkId);

            final Intent intent = builder.getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Only starting the activity is posted to the UI thread. A failure to start is
            // reported as did-not-complete.
            mGameActivity.runOnUiThread(new Runnable(){
                @Override
                        public void run() {
                    try {
                        mGameActivity.startActivityForResult(intent, POST_ON_PAGE);
                    } catch (Exception e) {
                        nativeGameAPIDidNotComplete("startActivity failed! exception: " + e.toString());
                    }
                }
            });
        }
    }
}
