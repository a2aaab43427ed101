/*
 * Shows HTML full screen ads in a WebView, either as this activity's content or as a frame added
 * to the host's parent view, and reports load, click, pause and finish tracking events. show hands
 * the content to ShowAdThread. When this activity hosts the ad, onCreate sets the orientation,
 * runs setup once and loads pendingHtml into the hidden WebView. Views and tracking data are
 * static and shared with the JavaScript bridge, so only one full screen ad exists at a time, and
 * GLAds.adState gates show, pause and resume. Lifecycle callbacks forward to pause and resume, and
 * close, destroy and pause work is posted to the parent view as runnables.
 */
package com.solsatra.glads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that displays and manages full screen ads (interstitials and videos).
 * <br /><br />
 * The webview, the containers and the tracking data are kept in static fields.
 */
public class GLAdFullScreen extends Activity {

	/**
	 * Created once by setup and null until then; the bridge and the back handling both read it.
	 */
	static WebView webView = null;
	static FrameLayout adFrame;
	static ViewGroup.LayoutParams webLayoutParams = null;
	/**
	 * Set at the end of setup; later calls then return at once.
	 */
	static boolean setupDone = false;
	/**
	 * True while the bridge plays a video; back-key and pause handling branch on it.
	 */
	static boolean videoAdShowing = false;
	static RelativeLayout videoLayout;
	static VideoView videoView;
	/**
	 * Set by the page through checkBackPressed. When true, back presses call the page's
	 * onBackPressed function instead of closing the ad.
	 */
	static boolean pageHandlesBack = false;
	private static String logTag = "GLAdsFullscreen";
	/**
	 * Milliseconds when the last load event was handled; click, pause and finish events report the
	 * whole seconds elapsed since then.
	 */
	static long displayStartTime = 0L;

	/**
	 * Codes copied into every tracking event; the two sub codes tell pause and click interactions
	 * apart.
	 */
	private static int adSourceCode = 165062;
	private static int loadEventCode = 165063;
	private static int interactionEventCode = 165064;
	private static int finishEventCode = 165065;
	private static int reserveEventCode = 165089;

	private static int pauseSubCode = 165088;
	private static int clickSubCode = 165090;
	private static int defaultSubCode = 0;

	//Used for analytics
	public static int creativeId;
	/**
	 * These ids are read from the page's tracking JSON, and each is -1 when its key is missing. A
	 * creativeId of -1 makes every send method skip its event.
	 */
	public static int campaignId;
	public static int locationId;

	// 1 for video ads, 0 for interstitials
	private static int adType;

	static long lastShownTime = 0L;

	/**
	 * True while this activity hosts the ad. setup then builds its views with ownerActivity and
	 * makes the frame that activity's content.
	 */
	static boolean usesOwnActivity = false;
	static Activity ownerActivity = null;
	/**
	 * While set, and while GLAds.backToastEnabled is on, back presses show the toast instead of
	 * closing the ad.
	 */
	static boolean backPressedOnce;
	private static Toast backToast = null;

	private static KeyguardManager keyguardManager;

	// receives the screen off, screen on and user present broadcasts
	private final BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

	/**
	 * Set when onCreate finds no pending HTML and finishes at once.
	 */
	static boolean finishedEarly = false;

	/**
	 * HTML waiting to be shown. setup picks the frame background from it, so it must be set before
	 * setup runs. onCreate loads it and then sets it back to null.
	 */
	static String pendingHtml = null;

	/**
	 * Cleared when new content is loaded. Set once a click is sent, after which pause sends no
	 * pause event.
	 */
	static boolean clickRecorded;

	/**
	 * Nothing happens without an owner activity or below API 9. If auto rotation is on, either
	 * landscape side is allowed. Otherwise a landscape game fixes the side from the rotation of
	 * the activity returned by Utils.getContext(): 0 or 90 degrees gives landscape, 180 or 270
	 * gives reverse landscape. A portrait game leaves the orientation unchanged. Any exception,
	 * such as the rotation setting being missing, is ignored.
	 */
	public static void FollowGameOrientation()
	{
		if (ownerActivity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
		{
			return;
		}

		try
		{
			int activityDisplayRotation = ((Activity) Utils.getContext()).getWindowManager().getDefaultDisplay().getRotation();
			int currentOrientation = Utils.getContext().getResources().getConfiguration().orientation;
			int autoorientation = Settings.System.getInt(Utils.getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);

			if (autoorientation == 1)
			{
				ownerActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if (activityDisplayRotation == Surface.ROTATION_0 || activityDisplayRotation == Surface.ROTATION_90)
				{
					ownerActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else
				{
					ownerActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Cleans up and closes the ad frame
	 */
	static void closeFullScreenAd()
	{
		// Posting makes the close run on the parent view's UI thread.
		GLAds.getParentView().post(new CloseAdRunnable());
	}

	/**
	 * Hide and destroy the webview showing the full screen / video ad
	 */
	static void destroyFullScreenAd()
	{
		GLAds.getParentView().post(new DestroyAdRunnable());
	}


	static Bitmap fetchImage(String thumbUrl)
	{
		return null;
	}

	/**
	 * Handle back key press.
	 * If a video is showing, return to the full screen view and push the back callback to it.
	 * Otherwise pass the key to the page if it handles it, or cancel the full screen ad.
	 */
	static void handleBackKey()
	{
		if (!videoAdShowing)
		{
			// The null check means a back press before setup has created the WebView cancels the
			// ad instead of reaching the page.
			if (pageHandlesBack && webView != null)
			{
				// the page wants to handle "back" presses itself - just pass the back keypress on to it
				webView.loadUrl("javascript:onBackPressed()");
			} else
			{
				GLAds.cancelFullScreenAd(false, false);
			}
		} else
		{
			GLAdFullScreen$JSInterface.handleBackKey();
		}
	}

	/**
	 * Send load ad track event
	 *
	 * @param strEvent The event data encoded in a JSON string
	 */
	static void handleTrackEvent(String strEvent)
	{
		TrackingEvent te = new TrackingEvent();

		JSONObject jsonEvent = null;

		// Invalid JSON is ignored, which leaves the ids, ad type and start time from the previous
		// ad unchanged, and no event is sent.
		try
		{
			jsonEvent = new JSONObject(strEvent);
		} catch (JSONException e) {}

		if (jsonEvent != null)
		{
			creativeId = jsonEvent.optInt("creative_id", -1);
			campaignId = jsonEvent.optInt("campaign_id", -1);
			locationId = jsonEvent.optInt("location_id", -1);

			// Only "ad":"video" counts as a video; any other or missing value is treated as an
			// interstitial.
			if (jsonEvent.optString("ad", "").equals("video"))
			{
				adType = 1;
			} else
			{
				adType = 0;
			}

			// Reset on every valid report, even without a creative id, so later durations measure
			// from the latest report.
			displayStartTime = System.currentTimeMillis();

			// For example, {"creative_id":7,"ad":"video"} sends a load event with campaign and
			// location -1 and type "video". Without creative_id nothing is sent.
			if (creativeId != -1)
			{
				te.a = adSourceCode;
				te.b = loadEventCode;
				te.c = defaultSubCode;
				te.d = creativeId;
				te.e = campaignId;
				te.f = locationId;
				te.h = (adType == 1) ? "video" : "interstitial";
				te.g = 0;
				te.i = "0";

				GLAds.trackEvent(te);
			}
		}
	}

	/**
	 * Checks the ad state and returns whether or not ads are being shown fullscreen at the moment.
	 * 
	 * @return If an ad is shown fullscreen at the moment
	 */
	static boolean isInFullScreenAd()
	{
		try
		{
			// Any state other than 2 counts as being in a full screen ad.
			return (GLAds.adState != 2);
		} catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Tells the webview to pause execution
	 */
	@SuppressLint("NewApi")
	static void pause()
	{
		// Only acts while adState is 1, the same state that makes show ignore new ads. A video
		// suspend failure is ignored, and the WebView pause is posted to the UI thread.
		if (GLAds.adState == 1)
		{
			// send the pause event unless a click was already recorded
			if (!clickRecorded)
			{
				sendPauseEvent();
			}

			if (videoAdShowing && videoView != null)
			{
				try
				{
					videoView.suspend();
				} catch (Exception e) {}
			}

			if (webView != null)
			{
				GLAds.getParentView().post(new PauseAdRunnable());
			}
		}
	}

	/**
	 * Resumes the full screen ad when one is visible
	 */
	@SuppressLint("NewApi")
	static void resume()
	{
		if (GLAds.adState == 1)
		{
			// Each resume starts a new thread; with adState other than 1 nothing happens.
			new ResumeAdThread().start();
		}
	}

	/**
	 * Sends nothing when creativeId is -1, and clickRecorded then stays false.
	 */
	static void sendClickEvent()
	{
		//send the full screen click event
		if (creativeId != -1)
		{
			TrackingEvent teClick = new TrackingEvent();
			teClick.a = adSourceCode;
			teClick.b = interactionEventCode;
			teClick.c = clickSubCode;
			teClick.d = creativeId;
			teClick.e = campaignId;
			teClick.f = locationId;
			teClick.h = (adType == 1) ? "video" : "interstitial";
			teClick.i = "0";
			// The elapsed time is truncated to whole seconds: a click 2999 ms after the load
			// report sends 2.
			teClick.g = (int) ((System.currentTimeMillis() - GLAdFullScreen.displayStartTime) / 1000);

			GLAds.trackEvent(teClick);

			// Stops later pause events for this ad until onCreate loads new content.
			clickRecorded = true;
		}
	}


	/**
	 * send the full screen finish event
	 */
	static void sendFinishEvent()
	{
		//send the full screen finish event
		if (creativeId != -1)
		{
			// Reuses the ids and ad type from the last load report, so it describes whichever ad
			// reported last.
			TrackingEvent teFinish = new TrackingEvent();
			teFinish.a = adSourceCode;
			teFinish.b = finishEventCode;
			teFinish.c = defaultSubCode;
			teFinish.d = creativeId;
			teFinish.e = campaignId;
			teFinish.f = locationId;
			teFinish.h = (adType == 1) ? "video" : "interstitial";
			teFinish.i = "0";
			teFinish.g = (int) ((System.currentTimeMillis() - GLAdFullScreen.displayStartTime) / 1000);

			GLAds.trackEvent(teFinish);
		}
	}

	/**
	 * send the full screen pause event
	 */
	static void sendPauseEvent()
	{
		//send the full screen pause event
		if (creativeId != -1)
		{
			TrackingEvent tePause = new TrackingEvent();
			tePause.a = adSourceCode;
			tePause.b = interactionEventCode;
			// The pause sub code, paired with the interaction event code, separates this from a
			// click.
			tePause.c = pauseSubCode;
			tePause.d = creativeId;
			tePause.e = campaignId;
			tePause.f = locationId;
			tePause.h = (adType == 1) ? "video" : "interstitial";
			tePause.i = "0";
			tePause.g = (int) ((System.currentTimeMillis() - GLAdFullScreen.displayStartTime) / 1000);

			GLAds.trackEvent(tePause);
		}
	}

	/**
	 * Create and initialize the views to be used by the full screen ad.
	 * <br /><br />
	 * Creates the fullscreen container and sets it as the content of this activity or adds it to the parent view.
	 * Creates the webview that shows the ad, styles it and sets the javascript interface
	 * so the ad content can control the video playback.
	 * <br /><br />
	 * It only runs once.
	 */
	@SuppressLint("NewApi")
	static void setup()
	{
		if (setupDone)
		{
			return;
		}

		Activity ctx;

		// A hosting activity is used directly; otherwise the context from Utils must be an
		// Activity for this cast.
		if (usesOwnActivity)
		{
			ctx = ownerActivity;
		} else
		{
			ctx = (Activity) Utils.getContext();
		}

		// Returning here leaves setupDone false, so a later call tries again.
		if (GLAds.getParentView() == null)
		{
			return;
		}

		//create the container for the ad
		adFrame = new FrameLayout(ctx);

		// A page containing a video tag gets a black frame; any other page gets a transparent one,
		// so views beneath it stay visible.
		if (pendingHtml.contains("</video>"))
		{
			adFrame.setBackgroundColor(Color.BLACK);
		} else
		{
			adFrame.setBackgroundColor(Color.TRANSPARENT);
		}

		// The frame either becomes the hosting activity's whole content or is added to the parent
		// view at full size.
		if (usesOwnActivity)
		{
			ownerActivity.setContentView(adFrame);
		} else
		{
			GLAds.getParentView().addView(adFrame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		webView = new WebView(ctx);
		webView.setVisibility(View.GONE);
		// An alpha of 1 out of 255 makes the background almost, but not fully, transparent white.
		webView.setBackgroundColor(Color.argb(1, 255, 255, 255));
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setAppCacheEnabled(false);

		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		webView.setOnTouchListener(new AdTouchListener());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			webView.getSettings().setLoadWithOverviewMode(true);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			// Lets the page start media without a tap.
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}

		webView.setWebChromeClient(new AdChromeClient());
		webView.setWebViewClient(new AdWebViewClient(GLWebViewClient.defaultClient));

		// The bridge gets the same activity and frame, and the page reaches it through the name
		// "Android".
		webView.addJavascriptInterface(new GLAdFullScreen$JSInterface(ctx, adFrame), "Android");

		webLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		adFrame.addView(webView, webLayoutParams);

		// Set only after every view exists, so an early return leaves setup able to run again.
		setupDone = true;
	}

	/**
	 * Starts showing a full screen ad unless one is already visible or there is no parent view.
	 * @param content HTML content of the ad
	 * @param testMode not used by this method
	 * @param actualAdOpportunity passed on to the thread that shows the ad
	 */
	static void show(final String content, final String testMode, boolean actualAdOpportunity)
	{
		// if an ad is already showing or if there is no parent view don't do anything
		if (GLAds.adState == 1 || GLAds.getParentView() == null)
		{
			return;
		}

		new ShowAdThread(content, actualAdOpportunity).start();
	}

	// Override BACK Press
	@Override
	public void onBackPressed()
	{
		// On devices whose model name contains the checked string, a press while backPressedOnce
		// is set does nothing if the toast is disabled. Other devices pass such a press to
		// handleBackKey.
		if (Build.MODEL.indexOf("One S") >= 0)
		{
			if (GLAds.backToastEnabled && GLAdFullScreen.backPressedOnce)
			{
				if (GLAdFullScreen.backToast == null)
				{
					// Created once and reused. onPause cancels it but keeps it, and onDestroy
					// cancels it and drops it.
					GLAdFullScreen.backToast = Toast.makeText(getApplicationContext(), GLAds.getBackToastText(), Toast.LENGTH_SHORT);
				}

				// Show toast if not already visible (toasts have no view since API 30)
				View tv = GLAdFullScreen.backToast.getView();
				// A null view counts as not visible, so the toast is shown on every press.
				if (tv == null || tv.getWindowVisibility() != View.VISIBLE)
				{
					GLAdFullScreen.backToast.show();
				}
			} else if (!GLAdFullScreen.backPressedOnce)
			{
				handleBackKey();
			}
		} else
		{
			if (GLAds.backToastEnabled && GLAdFullScreen.backPressedOnce)
			{
				if (GLAdFullScreen.backToast == null)
				{
					GLAdFullScreen.backToast = Toast.makeText(getApplicationContext(), GLAds.getBackToastText(), Toast.LENGTH_SHORT);
				}
				// Show toast if not already visible (toasts have no view since API 30)
				View tv = GLAdFullScreen.backToast.getView();
				if (tv == null || tv.getWindowVisibility() != View.VISIBLE)
				{
					GLAdFullScreen.backToast.show();
				}
			} else
			{
				handleBackKey();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Marking this activity as the owner before setup makes setup place the frame here.
		usesOwnActivity = true;
		ownerActivity = this;

		Intent intent = getIntent();

		if (pendingHtml == null)
		{
			// The activity finishes at once, but the receiver registration and orientation code
			// below still run.
			finishedEarly = true;
			finish();
		} else
		{
			// The landscape extra chooses sensor landscape or sensor portrait;
			// FollowGameOrientation at the end may replace that choice.
			boolean isLandscape = intent.getBooleanExtra("landscape", false);

			if (isLandscape)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}

			// start loading the ad content into the invisible webview
			setup();

			// Reset before loading, so the new ad sends pause events again.
			clickRecorded = false;
			webView.loadDataWithBaseURL(GLAds.getGLAdsBaseURL(), pendingHtml, "text/html", "UTF-8", null);
			// Cleared after loading, so a later onCreate without new HTML finishes early.
			pendingHtml = null;
		}
		keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);

		//register our screen active/locked/unlocked filter
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Registered for this instance and unregistered in onDestroy.
		registerReceiver(screenReceiver, filter);

		FollowGameOrientation();
	}

	@Override
	protected void onDestroy()
	{
		if (backToast != null)
		{
			backToast.cancel();
			backToast = null;
		}

		// Clearing ownership makes setup fall back to the context from Utils for the next ad.
		usesOwnActivity = false;
		ownerActivity = null;
		unregisterReceiver(screenReceiver);

		super.onDestroy();

		// Cleanup runs on its own thread after the activity has been destroyed.
		new CleanupAdThread(this).start();

	}

	@Override
	protected void onPause()
	{
		// The static pause only acts while adState is 1.
		pause();
		if (backToast != null)
		{
			backToast.cancel();
		}

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		resume();
		super.onResume();

		// The orientation is applied again on every resume, because the game's rotation or the
		// auto rotation setting may have changed while paused.
		FollowGameOrientation();
	}

}
