/*
 * Drives the full-screen ad flow under Robolectric, with tracking requests sent to a local
 * TrackingServer. setUp points GLAds at that server and at an ad base URL through system
 * properties, initialises GLAds and gives it a FrameLayout in a plain host activity as parent
 * view. Showing an ad starts GLAdFullScreen by intent; the helpers build that activity from the
 * intent, fire onPageFinished, and call the page's JavaScript bridge as a script would. GLAds and
 * GLAdFullScreen keep their state in static fields (adState, webView, creativeId,
 * displayStartTime, backToastEnabled), so each test depends on tearDown taking the ad down and
 * resetting them.
 */
package com.solsatra.glads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.solsatra.android.ANMP.GloftNAHM.GL2JNIActivity;
import com.solsatra.android.ANMP.GloftNAHM.Game;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GLAdsTest {
	static final String HTML = "<html><body>ad</body></html>";
	/**
	 * The ids 11, 22 and 33 and the type video come back as the fourth to eighth fields of tracked
	 * events, as in "165062 165063 0 11 22 33 0 video 0".
	 */
	static final String LOAD = "{\"creative_id\":11,\"campaign_id\":22,\"location_id\":33,\"ad\":\"video\"}";
	TrackingServer tracking;
	ActivityController<Activity> host;
	Activity game;
	ActivityController<GLAdFullScreen> ad;

	@Before
	public void setUp() throws Exception {
		tracking = new TrackingServer();
		System.setProperty("glads.trackingUrl", tracking.url());
		// The base URL is only compared with what the WebView was given; no test loads anything
		// from it.
		System.setProperty("glads.baseUrl", "http://127.0.0.1:1/ads/");
		GLAds.initGLAds();
		host = Robolectric.buildActivity(Activity.class).setup();
		game = host.get();
		FrameLayout root = new FrameLayout(game);
		game.setContentView(root);
		GLAds.setParentView(root);
	}

	@After
	public void tearDown() {
		// A test that already destroyed its ad leaves ad non-null, so the destroyed check keeps it
		// from being destroyed twice.
		if (ad != null && !ad.get().isDestroyed()) ad.pause().stop().destroy();
		// The statics are reset only after the ad's teardown has cleared webView, so the next test
		// starts with no ad shown.
		until(() -> GLAdFullScreen.webView == null);
		GLAds.adState = 2;
		GLAdFullScreen.creativeId = 0;
		host.destroy();
		tracking.server.stop(0);
	}

	/**
	 * Polls for up to 5 s, idling the main looper each round so posted work runs and yielding so
	 * the tracking server's thread gets time. The final assert makes a timeout fail the test
	 * instead of returning quietly.
	 */
	static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		assertTrue(done.getAsBoolean());
	}

	Intent started(Activity a) {
		Intent[] i = new Intent[1];
		// getNextStartedActivity consumes the intent, so the check on i[0] keeps the first one
		// found rather than polling again and losing it.
		until(() -> i[0] != null || (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Shows an ad from the game, starts its activity and lets the page finish loading. */
	GLAdFullScreen show(Activity from, String json) {
		GLAds.showFullScreenAd(HTML, "0", true);
		ad = Robolectric.buildActivity(GLAdFullScreen.class, started(from)).setup();
		WebView wv = GLAdFullScreen.webView;
		// The ad's WebView stays GONE until onPageFinished; with json null no load event is sent,
		// so nothing is queued on the tracking server.
		assertEquals(View.GONE, wv.getVisibility());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, "about:blank");
		if (json != null) bridge().trackEvent(json);
		return ad.get();
	}

	static GLAdFullScreen$JSInterface bridge() {
		// Returns the object the ad registered under the name Android, so tests call its methods
		// as the page's script would.
		return (GLAdFullScreen$JSInterface) shadowOf(GLAdFullScreen.webView).getJavascriptInterface("Android");
	}

	@Test
	@Config(qualifiers = "land")
	public void showOpensHiddenAdInGameOrientationAndShowsItWhenLoaded() {
		assertFalse(GLAds.isInFullScreenAd());
		GLAds.showFullScreenAd(HTML + "<video></video>", "0", true);
		Intent i = started(game);
		assertEquals(GLAdFullScreen.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("landscape", false));
		assertTrue(GLAds.isInFullScreenAd());
		ad = Robolectric.buildActivity(GLAdFullScreen.class, i).setup();
		WebView wv = GLAdFullScreen.webView;
		// 6 is ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, taken from the landscape extra;
		// in portrait the later test sees 7, SENSOR_PORTRAIT.
		assertEquals(6, ad.get().getRequestedOrientation());
		assertEquals("http://127.0.0.1:1/ads/", shadowOf(wv).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals(HTML + "<video></video>", shadowOf(wv).getLastLoadDataWithBaseURL().data);
		assertEquals(View.GONE, wv.getVisibility());
		assertEquals(0, GLAds.adState);
		shadowOf(wv).getWebViewClient().onPageFinished(wv, "about:blank");
		assertEquals(View.VISIBLE, wv.getVisibility());
		assertEquals(1, GLAds.adState);
		// A second show while an ad is already up must not start another activity.
		GLAds.showFullScreenAd(HTML, "0", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void backGoesToPageThatHandlesItElseClosesAdAndNextAdShows() throws Exception {
		GLAdFullScreen act = show(game, LOAD);
		assertEquals("165062 165063 0 11 22 33 0 video 0", tracking.next());
		assertEquals(7, act.getRequestedOrientation());
		// The page answered true, meaning it handles back itself, so back is passed to it as
		// javascript:onBackPressed() and the ad stays shown.
		bridge().checkBackPressed("true");
		act.onBackPressed();
		assertEquals("javascript:onBackPressed()", shadowOf(GLAdFullScreen.webView).getLastLoadedUrl());
		assertEquals(1, GLAds.adState);
		bridge().checkBackPressed("false");
		// Moving the start time back by 3000 ms makes the close event's seventh field read 3
		// instead of 0.
		GLAdFullScreen.displayStartTime -= 3000;
		WebView wv = GLAdFullScreen.webView;
		act.onBackPressed();
		assertFalse(GLAds.isInFullScreenAd());
		// The ad is already closing, so this pause must not reach its WebView.
		GLAds.pause(); // a closing ad is not paused
		until(act::isFinishing);
		assertFalse(shadowOf(wv).wasOnPauseCalled());
		assertEquals("165062 165065 0 11 22 33 3 video 0", tracking.next());
		ad.pause().stop().destroy();
		until(() -> GLAdFullScreen.webView == null);
		assertTrue(shadowOf(wv).wasDestroyCalled());
		// Once the previous ad is destroyed, a new one can show and reach state 1.
		show(game, null);
		assertEquals(1, GLAds.adState);
	}

	@Test
	public void secondBackWhileClosingShowsToastOnlyWhenEnabled() {
		GLAdFullScreen act = show(game, null);
		// The first back starts closing without a toast; only a second back during the close shows
		// one, and with backToastEnabled false the count stays at 1.
		act.onBackPressed();
		assertEquals(0, ShadowToast.shownToastCount());
		act.onBackPressed();
		assertEquals(GLAds.getBackToastText(), ShadowToast.getTextOfLatestToast());
		GLAds.backToastEnabled = false;
		try {
			act.onBackPressed();
			assertEquals(1, ShadowToast.shownToastCount());
		} finally {
			// backToastEnabled is static, so it is restored even when the assertion fails.
			GLAds.backToastEnabled = true;
		}
	}

	@Test
	public void bridgeVideoPlaysTapOpensClickUrlAndBackLeavesIt() throws Exception {
		GLAdFullScreen act = show(game, LOAD);
		tracking.next();
		// The arguments are the video URL, the click URL and the name of the JavaScript callback
		// that is run when the video is left.
		bridge().playVideo("http://127.0.0.1:1/v.mp4", "http://127.0.0.1:1/click", "done", null);
		ShadowVideoView video = shadowOf(GLAdFullScreen.videoView);
		assertEquals("http://127.0.0.1:1/v.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		View layout = GLAdFullScreen.videoLayout;
		assertSame(GLAdFullScreen.adFrame, layout.getParent());
		layout.performClick();
		assertEquals("http://127.0.0.1:1/click", shadowOf(act).getNextStartedActivity().getDataString());
		// The click event differs from the load event in its second and third fields (165064,
		// 165090).
		assertEquals("165062 165064 165090 11 22 33 0 video 0", tracking.next());
		// Back while the video plays removes its layout, stops the video and calls
		// javascript:done(), but leaves the ad itself shown.
		act.onBackPressed();
		assertNull(layout.getParent());
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		assertEquals("javascript:done()", shadowOf(GLAdFullScreen.webView).getLastLoadedUrl());
		assertEquals(1, GLAds.adState);
	}

	@Test
	public void pauseAndResumeReachWebViewAndVideoAndSendPauseEvent() throws Exception {
		// Only a creative id is given, so campaign and location come out as -1 and the type as
		// interstitial in the events below.
		GLAdFullScreen act = show(game, "{\"creative_id\":5}");
		tracking.next();
		bridge().playVideo("v.mp4", "", "cb", null);
		ShadowVideoView video = shadowOf(GLAdFullScreen.videoView);
		GLAds.pause();
		assertEquals("165062 165064 165088 5 -1 -1 0 interstitial 0", tracking.next());
		assertEquals(ShadowVideoView.SUSPEND, video.getCurrentVideoState());
		until(() -> shadowOf(GLAdFullScreen.webView).wasOnPauseCalled());
		// USER_PRESENT resumes both the WebView and the video, and SCREEN_OFF sends the pause
		// event a second time.
		act.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		until(() -> video.getCurrentVideoState() == ShadowVideoView.RESUME);
		assertTrue(shadowOf(GLAdFullScreen.webView).wasOnResumeCalled());
		act.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("165062 165064 165088 5 -1 -1 0 interstitial 0", tracking.next());
	}

	@Test
	public void adLinkOpensOutsideWithClickEventAndNoPauseEventAfter() throws Exception {
		GLAdFullScreen act = show(game, LOAD);
		tracking.next();
		WebView wv = GLAdFullScreen.webView;
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://127.0.0.1:1/shop"));
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://127.0.0.1:1/shop", i.getDataString());
		assertEquals("165062 165064 165090 11 22 33 0 video 0", tracking.next());
		// Leaving through the link pauses the ad activity; the next event after back is the close
		// event, so no pause event was sent for that pause.
		ad.pause();
		act.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("165062 165065 0 11 22 33 0 video 0", tracking.next());
	}

	@Test
	public void recreatedAdActivityWithoutPendingAdFinishesAndLeavesShownAd() {
		show(game, null);
		// An ad activity built without the game's intent finishes at once and must leave the ad
		// that is already shown untouched.
		ActivityController<GLAdFullScreen> stray = Robolectric.buildActivity(GLAdFullScreen.class).setup();
		assertTrue(stray.get().isFinishing());
		stray.pause().stop().destroy();
		until(() -> !GLAdFullScreen.finishedEarly);
		assertNotNull(GLAdFullScreen.webView);
		assertEquals(1, GLAds.adState);
	}

	@Test
	public void gameBackKeyGoesToAdWhileShowingElseFinishesGame() throws Exception {
		GL2JNIActivity g = Game.launch();
		try {
			// Game.launch also starts the installer; taking that intent out first lets started()
			// find the ad's intent.
			shadowOf(g).getNextStartedActivity(); // the installer
			show(g, null);
			// While an ad is shown, the game's back closes the ad and not the game; only a second
			// back, after the ad is gone, finishes the game.
			g.onBackPressed();
			until(ad.get()::isFinishing);
			assertFalse(g.isFinishing());
			ad.pause().stop().destroy();
			until(() -> GLAdFullScreen.webView == null);
			g.onBackPressed();
			assertTrue(g.isFinishing());
		} finally {
			Game.close();
		}
	}
}
