/*
 * Drives GCMIntentService under Robolectric the way push messages and registration results reach
 * it. Each intent is broadcast, the service start that the receiver asks for is captured and
 * handed to onStartCommand, and the service's worker looper is drained before anything is
 * asserted. Assertions then read back the notifications the service posted, the broadcasts it
 * sent, and the native calls recorded by EngineLog. Static state in GCMIntentService and
 * SimplifiedAndroidUtils outlives each test, so setUp resets it before building a fresh service.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.solsatra.android.ANMP.GloftNAHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftNAHM.PushNotification.Prefs;
import com.solsatra.android.ANMP.GloftNAHM.PushNotification.SimplifiedAndroidUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<GCMIntentService> controller;
	private GCMIntentService service;

	@Before
	public void setUp() {
		// recentIds, blockedTypes and tokenReady are static, so an id seen or a type blocked in
		// one test would otherwise change the outcome of the next.
		GCMIntentService.recentIds = null;
		SimplifiedAndroidUtils.blockedTypes.clear();
		SimplifiedAndroidUtils.tokenReady = false;
		controller = Robolectric.buildService(GCMIntentService.class).create();
		service = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	/**
	 * Broadcasts the intent through the application context as the messaging service does, starts
	 * the service with what the manifest's receiver asked for and waits for its worker.
	 */
	private void deliver(String action, String... extras) {
		// Extras come in key, value pairs, so ("id", "1") becomes putExtra("id", "1"); an odd
		// count throws ArrayIndexOutOfBoundsException at extras[i + 1].
		Intent intent = new Intent("com.google.android.c2dm.intent." + action).addCategory(app.getPackageName());
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(intent);
		// Idling the main looper runs the receiver, which asks to start the service. Robolectric
		// only records that request, so the recorded intent is checked and then fed by hand to the
		// service already created in setUp.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		service.onStartCommand(started, 0, 1);
		// The service does its work on the looper it keeps in mServiceLooper; idling it finishes
		// the push before the caller asserts.
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
	}

	private void push(String... extras) {
		deliver("RECEIVE", extras);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
	}

	private Notification shown(String id) {
		return notifications().getNotification(id, 0);
	}

	/** What the game broadcast, without the messaging service's own intents. */
	private List<Intent> broadcasts() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Drops the intents that deliver itself broadcast, because the shadow records those too
		// and they would shift the indexes and counts.
		sent.removeIf(i -> i.getAction().startsWith("com.google.android.c2dm."));
		return sent;
	}

	private static String title(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	@Test
	public void pushShowsNotificationAndBroadcastsExtras() throws Exception {
		// Three pushes cover the title fallback. Subject wins over title, title is used when there
		// is no subject, and with neither the app name is shown.
		push("id", "1", "type", "news", "body", "Hello", "subject", "Subj", "title", "Tit");
		push("id", "2", "type", "news", "body", "B2", "title", "Tit");
		push("id", "3", "type", "news", "body", "B3");
		assertEquals(3, notifications().size());
		assertEquals("Subj", title(shown("1")));
		assertEquals("Hello", shown("1").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Tit", title(shown("2")));
		assertEquals(app.getString(R.string.app_name), title(shown("3")));
		// The first push comes back as JSON in get_broadcast_push, and its five keys match the
		// five extras that push carried.
		Intent b = broadcasts().get(0);
		assertEquals("com.solsatra.android.ANMP.GloftNAHM_pushbroadcast", b.getAction());
		JSONObject json = new JSONObject(b.getStringExtra("get_broadcast_push"));
		assertEquals("Hello", json.getString("body"));
		assertEquals("Tit", json.getString("title"));
		assertEquals(5, json.length());
	}

	@Test
	public void rejectedPushesShowNothing() {
		// Only the first push may get through. The rest are a repeated id, no id, no type, no
		// body, a blocked type, and a push while "enabled" is false in Prefs. The last is id 5
		// again after re-enabling, which is still dropped because the id was recorded while
		// disabled.
		push("id", "1", "type", "news", "body", "first");
		push("id", "1", "type", "news", "body", "repeat");
		push("type", "news", "body", "no id");
		push("id", "2", "body", "no type");
		push("id", "3", "type", "news");
		SimplifiedAndroidUtils.blockedTypes.add("promo");
		push("id", "4", "type", "promo", "body", "blocked");
		app.getSharedPreferences(Prefs.NAME, 0).edit().putBoolean("enabled", false).commit();
		push("id", "5", "type", "news", "body", "disabled");
		app.getSharedPreferences(Prefs.NAME, 0).edit().putBoolean("enabled", true).commit();
		push("id", "5", "type", "news", "body", "seen while disabled");
		assertEquals(1, notifications().size());
		assertEquals(1, broadcasts().size());
	}

	@Test
	public void idHistoryIsClearedAfterMoreThanFive() {
		for (int id = 1; id <= 6; id++)
			push("id", "" + id, "type", "news", "body", "b");
		push("id", "1", "type", "news", "body", "b");
		assertEquals(6, broadcasts().size());
		push("id", "7", "type", "news", "body", "b");
		push("id", "1", "type", "news", "body", "b");
		assertEquals(8, broadcasts().size());
	}

	@Test
	public void playPushOpensGameWithFriendId() {
		// A play push opens GL2JNIActivity, with reply_to passed on as friend_id and the body
		// kept.
		push("id", "1", "type", "play", "body", "Your turn", "reply_to", "42");
		Intent launch = shadowOf(shown("1").contentIntent).getSavedIntent();
		assertEquals(app.getPackageName() + ".GL2JNIActivity", launch.getComponent().getClassName());
		assertEquals("42", launch.getStringExtra("friend_id"));
		assertEquals("Your turn", launch.getStringExtra("body"));
	}

	@Test
	public void urlPushOpensTheUrl() {
		// With a url extra, the notification opens that address through ACTION_VIEW instead of the
		// game.
		push("id", "1", "type", "news", "body", "b", "url", "http://127.0.0.1/news");
		Intent launch = shadowOf(shown("1").contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, launch.getAction());
		assertEquals("http://127.0.0.1/news", launch.getDataString());
	}

	@Test
	public void customIconAndImageAreUsedOnlyWhenFound() {
		// Push 1 points at a PNG that exists in the sources and names an existing drawable. Push 2
		// names an icon that resolves to nothing and a file that does not exist, so it falls back
		// to R.drawable.icon with no big picture.
		String png = new File("src/main/res/drawable/icon.png").toURI().toString();
		push("id", "1", "type", "news", "body", "b", "customIcon", "gl_logo", "image", png);
		push("id", "2", "type", "news", "body", "b", "customIcon", "none", "image", png + ".gone");
		assertEquals(R.drawable.gl_logo, shown("1").getSmallIcon().getResId());
		assertNotNull(shown("1").extras.get(Notification.EXTRA_PICTURE));
		assertEquals(R.drawable.icon, shown("2").getSmallIcon().getResId());
		assertNull(shown("2").extras.get(Notification.EXTRA_PICTURE));
	}

	@Test
	public void registrationIdReachesEngineAndIsStored() {
		// SUtils needs the context to read preferences. An empty registration_id must neither mark
		// the token ready nor reach the engine; a real one does both and is stored under regId in
		// Prefs.NAME.
		SUtils.setContext(app);
		EngineLog.clear();
		deliver("REGISTRATION", "registration_id", "");
		assertFalse(SimplifiedAndroidUtils.tokenReady);
		assertEquals("", EngineLog.calls());
		deliver("REGISTRATION", "registration_id", "reg-1");
		assertTrue(SimplifiedAndroidUtils.tokenReady);
		assertTrue(EngineLog.calls().contains("nativeSendRegistrationData(reg-1)"));
		assertEquals("reg-1", SUtils.getPreferenceString("regId", Prefs.NAME));
	}
}
