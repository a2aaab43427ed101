/*
 * Tests the portal web activity against a local PortalServer whose base URL is put in the
 * glive.portal property. The tests cover the URL built from extras, device and stored credentials,
 * the GLIVE JavaScript interface, the soft keyboard, popups, controller input, dialogs, and
 * reloads on rotation and restart. open records every controller so tearDown can destroy them,
 * stop any controller or sensor poll threads left running, and restore the default locale. setUp
 * fixes ANDROID_ID to a1b2c3, which appears in URLs encrypted as udid and plain as hdidfv. It also
 * resets the server to answer landscape only, with no recorded requests.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftNAHM.DataSharing;
import com.solsatra.android.ANMP.GloftNAHM.R;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.Encrypter;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.SUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GLLiveActivityTest {
	/**
	 * One server serves the whole class; it is started before the first test and stopped after the
	 * last.
	 */
	static PortalServer server;
	final List<ActivityController<GLLiveActivity>> opened = new ArrayList<>();
	/**
	 * Saved when the test instance is made, so locale changes in one test don't carry into later
	 * tests.
	 */
	final Locale locale = Locale.getDefault();
	GLLiveActivity a;

	@BeforeClass
	public static void serve() throws Exception {
		server = new PortalServer();
		System.setProperty("glive.portal", server.base());
	}

	@AfterClass
	public static void unserve() {
		server.stop();
	}

	@Before
	public void setUp() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		SUtils.setContext(RuntimeEnvironment.getApplication());
		DataSharing.init(RuntimeEnvironment.getApplication());
		server.portrait = false;
		server.landscape = true;
		server.requests.clear();
	}

	@After
	public void tearDown() throws Exception {
		for (ActivityController<GLLiveActivity> c : opened)
			c.destroy();
		// Poll threads may keep running after destroy. Each is interrupted and joined for up to 2
		// s so none carries over into the next test.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof ControllerPollThread || t instanceof SensorPollThread) {
				t.interrupt();
				t.join(2000);
			}
		Locale.setDefault(locale);
	}

	GLLiveActivity open(String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GLLiveActivity.class);
		// Extras come as name/value pairs. The value "true" is put as a boolean and any other
		// value as a string, so ("quicklogin", "true") gives a boolean extra.
		for (int i = 0; i < extras.length; i += 2)
			if (extras[i + 1].equals("true"))
				intent.putExtra(extras[i], true);
			else
				intent.putExtra(extras[i], extras[i + 1]);
		// setup runs the activity through create, start and resume before the test looks at it.
		opened.add(Robolectric.buildActivity(GLLiveActivity.class, intent).setup());
		return a = opened.get(opened.size() - 1).get();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Alternates idling the main looper with 10 ms sleeps, up to 500 rounds, so results posted
		// back from server threads get handled. If the condition never holds, the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	String lastUrl() {
		return shadowOf(a.webView).getLastLoadedUrl();
	}

	GLLiveActivity$GLiveJavascriptInterface glive() {
		return (GLLiveActivity$GLiveJavascriptInterface) shadowOf(a.webView).getJavascriptInterface("GLIVE");
	}

	/** Texts of the popups shown in a layout. */
	static String popups(ViewGroup layout) {
		StringBuilder sb = new StringBuilder();
		// Each popup is a LinearLayout child whose last child holds its text. A '|' follows every
		// text, so one popup "Hello" gives "Hello|" and no popup gives "".
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof LinearLayout) {
				ViewGroup p = (ViewGroup) layout.getChildAt(i);
				sb.append(((TextView) p.getChildAt(p.getChildCount() - 1)).getText()).append('|');
			}
		return sb.toString();
	}

	boolean requested(String part) {
		return server.requests.stream().anyMatch(r -> r.contains(part));
	}

	void press(int key, boolean up) {
		// Calls the activity's key handlers directly with an event that carries only the action
		// and the code.
		KeyEvent e = new KeyEvent(up ? KeyEvent.ACTION_UP : KeyEvent.ACTION_DOWN, key);
		if (up)
			a.onKeyUp(key, e);
		else
			a.onKeyDown(key, e);
	}

	void click(int which) {
		// The click may post work, so the looper is idled before the test checks the result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void portalUrlCarriesExtrasDeviceAndCredentials() {
		open("trophies", "1,2 3", "gginame", "G7", "goto_page", "mywall", "username", "Bob", "password", "pw");
		String device = (Build.MANUFACTURER + "_" + Build.MODEL).replace(" ", "");
		// Trophies "1,2 3" are URL-encoded to 1%2C2+3, goto_page mywall becomes scrollto=mywall,
		// and the username and password are encrypted in the URL.
		assertEquals(server.base() + "/glive3d/?udid=" + Encrypter.crypt("a1b2c3") + "&hdidfv=a1b2c3&lg=EN&country=US&d="
				+ device + "&f=" + Build.VERSION.RELEASE + "&apptype=_html5&GGI=G7&game_ver=1.0.1&height="
				+ GLLiveActivity.screenHeight + "&width=" + GLLiveActivity.screenWidth + "&leftframe=yes&username="
				+ Encrypter.crypt("Bob") + "&password=" + Encrypter.crypt("pw")
				+ "&quicklogin=no&trophies=1%2C2+3&scrollto=mywall&type=GOOGLEMP&enc=1", GLLiveActivity.currentUrl);
		// The encrypted username is shared under user-2, while getPassword gives back the plain
		// password.
		assertEquals(Encrypter.crypt("Bob"), DataSharing.getSharedValue("user-2"));
		assertEquals("pw", GLLiveActivity.getPassword());
		assertNotNull(glive());
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, a.webView.getSettings().getMixedContentMode());
		// A dialog shows and the web view stays invisible until onPageFinished, which hides the
		// dialog and shows the view.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.INVISIBLE, a.webView.getVisibility());
		shadowOf(a.webView).getWebViewClient().onPageFinished(a.webView, GLLiveActivity.currentUrl);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, a.webView.getVisibility());

		open("goto_page", "createaccount", "quicklogin", "true");
		// The createaccount and resetpassword pages each add their own flag plus ismplogout=yes,
		// and a boolean quicklogin gives quicklogin=yes.
		assertTrue(GLLiveActivity.currentUrl.endsWith("&quicklogin=yes&trophies=&createaccount=yes&ismplogout=yes&type=GOOGLEMP&enc=1"));
		open("goto_page", "resetpassword");
		assertTrue(GLLiveActivity.currentUrl.endsWith("&trophies=&resetpassword=yes&ismplogout=yes&type=GOOGLEMP&enc=1"));
	}

	@Test
	public void orientationComesFromSettingsServer() throws Exception {
		// With the server answering portrait only, the activity locks to portrait with state 1
		// after it has fetched settings and cached the icon and header images.
		server.portrait = true;
		server.landscape = false;
		open();
		waitFor(() -> a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		assertEquals(1, a.orientationState);
		assertTrue(requested("/scripts/settings.php?udid=a1b2c3&hdidfv=a1b2c3&lg=EN&d="));
		assertTrue(GLLiveActivity.existsInCache("GLIcon.png") && GLLiveActivity.existsInCache("GLHeader.png"));
	}

	@Test
	public void javascriptInterfaceKeepsCredentialsAndUserId() {
		open();
		// getAutoLogin "1" clears the mplogout preference just set, and the username is kept
		// lower-cased ("Bob" reads back as "bob").
		GLLiveActivity.setMPLogout();
		glive().getAutoLogin("1");
		glive().getPassword("secret");
		glive().getUserName("Bob");
		assertEquals("bob", GLLiveActivity.getUsername());
		assertEquals("secret", GLLiveActivity.getPassword());
		assertEquals("", a.getSharedPreferences(GLLiveActivity.prefsFileName, 0).getString("mplogout", ""));
		// getLoginPage "yes" forgets both the username and the password.
		glive().getLoginPage("yes");
		assertEquals("", GLLiveActivity.getUsername());
		assertEquals("", GLLiveActivity.getPassword());
		glive().getUserId("42");
		// Emptying the field doesn't lose the id, because getUserId_2 still returns the "42" given
		// to getUserId.
		GLLiveActivity.userId = "";
		assertEquals("42", GLLiveActivity.getUserId_2());
	}

	@Test
	public void quickLoginClearsCookiesAndCloses() throws Exception {
		open();
		CookieManager.getInstance().setCookie(server.base(), "sid=9");
		glive().getQuickLogin("yes");
		waitFor(a::isFinishing);
		// String.valueOf turns a null cookie into "null", so the contains check works even when
		// every cookie is gone.
		assertFalse(String.valueOf(CookieManager.getInstance().getCookie(server.base())).contains("sid=9"));
	}

	@Test
	public void showKeyboardWritesIntoPageField() {
		open();
		GLLiveActivity$SoftKeyboard kb = a.softKeyboard;
		// A field named password gets a different input type from other names. Both the confirm
		// button and the IME done action write the text into the page element found by id or else
		// by name, with the quote escaped, and then remove the keyboard.
		glive().ShowKeyboard("x'y", "password", "hint");
		assertSame(a.container, kb.layout.getParent());
		assertEquals(0x81, kb.editText.getInputType());
		kb.confirmButton.performClick();
		assertEquals("javascript:(function(){var e=document.getElementById('password')||document.getElementsByName('password')[0];if(e)e.value='x\\'y';})()", lastUrl());
		assertNull(kb.layout.getParent());
		glive().ShowKeyboard("me", "username", "hint");
		assertEquals(0xb1, kb.editText.getInputType());
		kb.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(lastUrl().contains("getElementById('username')") && lastUrl().contains("e.value='me'"));
		assertNull(kb.layout.getParent());
	}

	@Test
	public void showPopupMessageShowsInContainerThenGoes() throws Exception {
		open();
		glive().showPopupMessage("Hello", true);
		// The popup is shown asynchronously and removed on its own, so both states are awaited.
		waitFor(() -> popups(a.container).equals("Hello|"));
		waitFor(() -> popups(a.container).isEmpty());
	}

	@Test
	public void backAndControllerBAskToExit() throws Exception {
		open();
		CookieManager.getInstance().setCookie(server.base(), "sid=9");
		glive().ShowKeyboard("", "name", "");
		// With the keyboard open, controller B only closes the keyboard.
		press(KeyEvent.KEYCODE_BUTTON_B, true);
		assertNull(a.softKeyboard.layout.getParent());
		// BACK asks with the close message. The negative button and cancel both keep the activity;
		// the positive button finishes it and clears the cookies.
		press(KeyEvent.KEYCODE_BACK, true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.EN_CloseMessage), shadowOf(dialog).getMessage());
		click(AlertDialog.BUTTON_NEGATIVE);
		press(KeyEvent.KEYCODE_BACK, true);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing() || ShadowAlertDialog.getLatestAlertDialog().isShowing() || a.isFinishing());
		press(KeyEvent.KEYCODE_BACK, true);
		click(AlertDialog.BUTTON_POSITIVE);
		waitFor(a::isFinishing);
		assertFalse(String.valueOf(CookieManager.getInstance().getCookie(server.base())).contains("sid=9"));
	}

	@Test
	public void controllerMovesCursorAndTaps() throws Exception {
		open();
		// Once the page is told useExternalController(false), the cursor layout stays gone.
		waitFor(() -> "javascript:useExternalController(false)".equals(lastUrl()));
		assertEquals(View.GONE, a.cursorLayout.getVisibility());
		float x = a.cursorView.getX();
		// DPAD right moves the cursor 10 px. Up from y = 5 leaves it at 5, since a 10 px step
		// would pass the top.
		press(KeyEvent.KEYCODE_DPAD_RIGHT, false);
		assertEquals(x + 10, a.cursorView.getX(), 0);
		a.cursorView.setY(5);
		press(KeyEvent.KEYCODE_DPAD_UP, false);
		assertEquals(5, a.cursorView.getY(), 0);

		List<MotionEvent> taps = new ArrayList<>();
		a.webView.setOnTouchListener((v, e) -> taps.add(MotionEvent.obtain(e)));
		// Button A sends two touch events to the web view at the cursor's centre x, and the gas
		// axis at 1 sends two more.
		press(KeyEvent.KEYCODE_BUTTON_A, false);
		assertEquals(2, taps.size());
		assertEquals(a.cursorView.getX() + a.cursorView.getWidth() / 2, taps.get(0).getX(), 0);
		a.onGenericMotionEvent(axis(MotionEvent.AXIS_GAS, 1));
		assertEquals(4, taps.size());

		// A held X axis keeps moving the cursor from a poll thread until it passes x + 40. Setting
		// the axis back to 0 stops the motion.
		a.onGenericMotionEvent(axis(MotionEvent.AXIS_X, 1));
		waitFor(() -> a.cursorView.getX() > x + 40);
		a.onGenericMotionEvent(axis(MotionEvent.AXIS_X, 0));
	}

	static MotionEvent axis(int axis, float value) {
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		p.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.setAxisValue(axis, value);
		// A single-pointer move event with only the given axis set.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {p},
				new MotionEvent.PointerCoords[] {c}, 0, 0, 1, 1, 0, 0, 0x1000010, 0);
	}

	@Test
	public void rotationAndForegroundReloadWithoutPopups() throws Exception {
		server.portrait = true;
		open();
		// With both portrait and landscape allowed, the activity settles on state 2.
		waitFor(() -> a.orientationState == 2);
		Configuration config = new Configuration(a.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		// currentUrl is emptied so the checks see only the reload caused by the rotation, and
		// later the one caused by the restart. Both reloads carry popup=no, and stopping the
		// activity drops the web view.
		GLLiveActivity.currentUrl = "";
		opened.get(0).configurationChange(config);
		assertTrue(GLLiveActivity.currentUrl.endsWith("&popup=no&type=GOOGLEMP&enc=1"));
		opened.get(0).pause().stop();
		assertNull(a.webView);
		GLLiveActivity.currentUrl = "";
		opened.get(0).start();
		assertTrue(GLLiveActivity.currentUrl.endsWith("&popup=no&type=GOOGLEMP&enc=1"));
	}

	@Test
	public void trophyAndWelcomePopupsComeFromServer() throws Exception {
		open();
		server.accounts.put("bob", "pw");
		GLLiveActivity.saveUsername("bob");
		GLLiveActivity.savePassword("pw");
		// The trophy unlock request carries the saved credentials, and the popup shows the
		// server's text.
		GLLiveActivity.popupTrophy(a, a.container, 3, (GLiveWebViewBase) a.webView);
		waitFor(() -> popups(a.container).equals("Trophy 3 unlocked!|"));
		assertTrue(requested("/scripts/unlock.php?trophy=3&identifier=a1b2c3&hdidfv=a1b2c3&lg=EN&d="));
		assertTrue(requested("&GGI=58135&igp_code=GLIA&game_ver=1.0.1&username=bob&password=pw"));
		GLLiveActivity.popupTrophy(a, a.container, 3, (GLiveWebViewBase) a.webView);
		// Unlocking the same trophy again still sends a request. After 300 ms no popup is left
		// pending.
		waitFor(() -> server.requests.stream().filter(r -> r.contains("trophy=3&")).count() == 2);
		Thread.sleep(300);
		assertTrue(GLLiveActivity.popupQueue.pending.isEmpty());
		GLLiveActivity.popupWelcomeUser(a, a.container);
		waitFor(() -> popups(a.container).contains("Welcome back, bob!\nTrophies: 1|"));
	}

	@Test
	public void setMPLogoutForgetsCredentialsForNextVisit() {
		// setMPLogout empties the stored username, and the next portal URL carries ismplogout=yes
		// with quicklogin=no.
		GLLiveActivity.saveUsername("bob");
		GLLiveActivity.savePassword("pw");
		GLLiveActivity.setMPLogout();
		assertEquals("", GLLiveActivity.getUsername());
		open();
		assertTrue(GLLiveActivity.currentUrl.endsWith("&quicklogin=no&trophies=&type=GOOGLEMP&ismplogout=yes&enc=1"));
	}

	@Test
	public void failedLaunchAsksToJumpToGame() {
		open();
		// A glive:launch URL for an absent package is handled (true) and asks with the
		// ClientFailed message. OK then calls jumpToGame with target 7.
		assertTrue(shadowOf(a.webView).getWebViewClient().shouldOverrideUrlLoading(a.webView, "glive:launch?package=com.absent.game&target=7"));
		assertEquals(a.getString(R.string.EN_ClientFailed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("javascript:jumpToGame(7)", lastUrl());
	}

	@Test
	public void pageCommandsOpenVideoUrlReloadAndExit() {
		open();
		PopupHolder client = a.popupHolder;
		// Plain web links stay in the web view (false). A vnd.youtube id is opened as a watch URL,
		// and market links are started unchanged.
		assertFalse(client.shouldOverrideUrlLoading(a.webView, "https://example.org/x"));
		client.shouldOverrideUrlLoading(a.webView, "vnd.youtube:abc");
		assertEquals("http://www.youtube.com/watch?v=abc", shadowOf(a).getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(a.webView, "market://details?id=g");
		assertEquals("market://details?id=g", shadowOf(a).getNextStartedActivity().getDataString());
		Object page = a.webView;
		GLLiveActivity.currentUrl = "";
		// glive:reload builds a new web view and loads the portal again, and glive:exit asks with
		// the close message.
		client.shouldOverrideUrlLoading(a.webView, "glive:reload");
		assertNotSame(page, a.webView);
		assertTrue(GLLiveActivity.currentUrl.endsWith("&type=GOOGLEMP&enc=1"));
		client.shouldOverrideUrlLoading(a.webView, "glive:exit");
		assertEquals(a.getString(R.string.EN_CloseMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void languageIndexFollowsLocale() {
		open();
		String[] tags = {"pt-BR", "es", "ja", "ko", "zh", "fr", "ru", "xx"};
		// Each tag maps to an index, and the unknown "xx" gives 0. Every loadPageWithParams call
		// recomputes the index from the current default locale.
		int[] index = {8, 4, 5, 6, 7, 1, 9, 0};
		for (int i = 0; i < tags.length; i++) {
			Locale.setDefault(Locale.forLanguageTag(tags[i]));
			a.loadPageWithParams("", null, null);
			assertEquals(tags[i], index[i], GLLiveActivity.languageIndex);
		}
	}

	@Test
	public void credentialsGivenInPartAreIgnored() {
		GLLiveActivity.saveUsername("bob");
		GLLiveActivity.savePassword("pw");
		open("username", "ann");
		// A username extra doesn't override saved credentials: the URL has no username and the
		// stored one stays "bob".
		assertFalse(GLLiveActivity.currentUrl.contains("&username="));
		assertEquals("bob", GLLiveActivity.getUsername());
	}

	@Test
	public void welcomeNeedsAKnownPair() throws Exception {
		open();
		server.accounts.put("bob", "pw");
		GLLiveActivity.saveUsername("bob");
		GLLiveActivity.popupWelcomeUser(a, a.container);
		// The login check goes out with empty username and password, and once its answer is
		// handled no popup is shown.
		waitFor(() -> requested("/scripts/ckecklogin.php?identifier=a1b2c3&hdidfv=a1b2c3&lg=EN&version=1.0.1&username=&password=&GGI=58135"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", popups(a.container));
	}
}
