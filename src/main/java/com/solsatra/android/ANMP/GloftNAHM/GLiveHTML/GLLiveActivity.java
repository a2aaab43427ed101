/*
 * Hosts the portal page in a WebView. It builds the page URL from device, locale, screen and
 * credential data, loads it, and reloads it across rotations and returns from the background. Most
 * state is static and shared with the package's helper classes (the JavaScript interface, soft
 * keyboard, popup and polling tasks), and currentActivity points at the one live instance.
 * onCreate reads the intent extras, measures the screen, builds the container and calls
 * loadPageWithParams, which posts WebViewSetupRunnable to the UI thread. Gamepad and D-pad input
 * moves an on-screen cursor, and taps are simulated at its centre.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftNAHM.DataSharing;
import com.solsatra.android.ANMP.GloftNAHM.R;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.Encrypter;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.SUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GLLiveActivity extends Activity
{
	// values of orientationState
static final int STATE_LANDSCAPE = 0;
static final int STATE_PORTRAIT = 1;
/**
 * With STATE_SENSOR every rotation reloads the page. STATE_LANDSCAPE reloads only on turning back
 * to landscape, and STATE_PORTRAIT never reloads; it only hides the keyboard on turning to
 * portrait.
 */
static final int STATE_SENSOR = 2;

/**
 * Private SharedPreferences file that holds user_id and the mplogout flag.
 */
public static final String prefsFileName = "GLPrefsFile";
/**
 * Set in onCreate and onConfigurationChanged. Written into the URL as WIDTH and HEIGHT, and used
 * as the cursor bounds in onKeyDown.
 */
static int screenWidth;
static int screenHeight;
static Bitmap cachedIcon = null;
static Bitmap cachedHeader = null;
/**
 * Only a starting value; onCreate replaces it with 60dp converted to pixels.
 */
static int closeButtonSize = 70;
/**
 * The one live instance. onCreate finishes any earlier one, onResume takes the slot back, and
 * helper classes post UI work through it.
 */
static GLLiveActivity currentActivity = null;
/**
 * Holds the last URL built by loadPageWithParams.
 */
static String currentUrl = "";
// portal host, a setting: system property glive.portal
private static final String portalBase = System.getProperty("glive.portal", "https://portal.example");
/**
 * The upper-case tokens are filled by case-sensitive String.replace in loadPageWithParams.
 * Lowercase parameter names such as udid= and height= are therefore left intact while their
 * placeholders are replaced.
 */
private static String gameUrlTemplate = portalBase + "/glive3d/?udid=UDID&hdidfv=HDIDFV&lg=LANG&country=COUNTRY&d=DEVICE_ANDROID&f=FIRMWARE_ANDROID&apptype=_html5&GGI=GGI_GAME&game_ver=GAMEVERSION&height=HEIGHT&width=WIDTH&leftframe=yes";
static String settingsUrl = portalBase + "/scripts/settings.php?udid=UDID&hdidfv=HDIDFV&lg=LANG&d=DEVICE_ANDROID&f=FIRMWARE_ANDROID&version=1.0.1";
static String loginCheckUrl = portalBase + "/scripts/ckecklogin.php?identifier=UDID&hdidfv=HDIDFV&lg=LANG&version=1.0.1&username=_USER_&password=_PASS_&GGI=GGI_GAME";
static String unlockUrl = portalBase + "/scripts/unlock.php?trophy=NUMTROPHY&identifier=UDID&hdidfv=HDIDFV&lg=LANG&d=DEVICE_ANDROID&f=FIRMWARE_ANDROID&GGI=GGI_GAME&igp_code=GLIA&game_ver=GAMEVERSION&username=_USER_&password=_PASS_";
/**
 * Index into languageCodes and into every resource-id array below, which must all keep the same
 * order. Set by loadPageWithParams before any dialog or the keyboard button reads it.
 */
static int languageIndex = 0;
static String ggiGame = "";
static String gameVersion = "1.0.1";
static String lastUsername = "";
static String lastPassword = "";
/**
 * Set only through the JavaScript interface's getAutoLogin; getUserName saves credentials only
 * while it is true.
 */
static boolean autoLogin = false;
static String userId = "";
/**
 * Taken from the trophies intent extra and sent URL-encoded on every page load.
 */
private static String trophies = "";
/**
 * True from onCreate until onDestroy.
 */
public static boolean running = false;
static PopupQueue popupQueue = new PopupQueue();
static boolean fetchTrophyImages = true;
private static boolean quickLogin = false;
/**
 * Compared with the upper-cased device language. Several entries differ from ISO language codes,
 * so those languages are mapped by hand in loadPageWithParams.
 */
private static String [] languageCodes = {"EN", "FR", "DE", "IT", "SP", "JP", "KR", "CN", "BR", "RU", "ZT"};
static int [] flagIds = {2131165404, 2131165405, 2131165406, 2131165407, 2131165408, 2131165409, 2131165410, 2131165411, 2131165412, 2131165413, 2131165414};
static int [] flagAltIds = {2131165415, 2131165416, 2131165417, 2131165418, 2131165419, 2131165420, 2131165421, 2131165422, 2131165423, 2131165424, 2131165425};
static int [] positiveButtonIds = {R.string.EN_Button1, R.string.FR_Button1, R.string.DE_Button1, R.string.IT_Button1, R.string.ES_Button1, R.string.JP_Button1, R.string.KR_Button1, R.string.CN_Button1, R.string.BR_Button1, R.string.RU_Button1, R.string.ZT_Button1};
static int [] negativeButtonIds = {R.string.EN_Button2, R.string.FR_Button2, R.string.DE_Button2, R.string.IT_Button2, R.string.ES_Button2, R.string.JP_Button2, R.string.KR_Button2, R.string.CN_Button2, R.string.BR_Button2, R.string.RU_Button2, R.string.ZT_Button2};
private static int [] hintIds = {R.string.EN_InputHint, R.string.FR_InputHint, R.string.DE_InputHint, R.string.IT_InputHint, R.string.ES_InputHint, R.string.JP_InputHint, R.string.KR_InputHint, R.string.CN_InputHint, R.string.BR_InputHint, R.string.RU_InputHint, R.string.ZT_InputHint};
private static int [] titleIds = {R.string.EN_InputTitle, R.string.FR_InputTitle, R.string.DE_InputTitle, R.string.IT_InputTitle, R.string.ES_InputTitle, R.string.JP_InputTitle, R.string.KR_InputTitle, R.string.CN_InputTitle, R.string.BR_InputTitle, R.string.RU_InputTitle, R.string.ZT_InputTitle};
private static int [] errorIds = {R.string.EN_InputError, R.string.FR_InputError, R.string.DE_InputError, R.string.IT_InputError, R.string.ES_InputError, R.string.JP_InputError, R.string.KR_InputError, R.string.CN_InputError, R.string.BR_InputError, R.string.RU_InputError, R.string.ZT_InputError};
private static int [] logoutMessageIds = {R.string.EN_LogOutMessage, R.string.FR_LogOutMessage, R.string.DE_LogOutMessage, R.string.IT_LogOutMessage, R.string.ES_LogOutMessage, R.string.JP_LogOutMessage, R.string.KR_LogOutMessage, R.string.CN_LogOutMessage, R.string.BR_LogOutMessage, R.string.RU_LogOutMessage, R.string.ZT_LogOutMessage};
private static int [] createAccountMessageIds = {R.string.EN_CloseMessage, R.string.FR_CloseMessage, R.string.DE_CloseMessage, R.string.IT_CloseMessage, R.string.ES_CloseMessage, R.string.JP_CloseMessage, R.string.KR_CloseMessage, R.string.CN_CloseMessage, R.string.BR_CloseMessage, R.string.RU_CloseMessage, R.string.ZT_CloseMessage};
static int [] launchFailMessageIds = {R.string.EN_ClientFailed, R.string.FR_ClientFailed, R.string.DE_ClientFailed, R.string.IT_ClientFailed, R.string.ES_ClientFailed, R.string.JP_ClientFailed, R.string.KR_ClientFailed, R.string.CN_ClientFailed, R.string.BR_ClientFailed, R.string.RU_ClientFailed, R.string.ZT_ClientFailed};
private static int [] resetIds = {R.string.EN_ResetPass, R.string.FR_ResetPass, R.string.DE_ResetPass, R.string.IT_ResetPass, R.string.ES_ResetPass, R.string.JP_ResetPass, R.string.KR_ResetPass, R.string.CN_ResetPass, R.string.BR_ResetPass, R.string.RU_ResetPass, R.string.ZT_ResetPass};
static int [] loginIds = {R.string.EN_PosInterstitial1, R.string.FR_PosInterstitial1, R.string.DE_PosInterstitial1, R.string.IT_PosInterstitial1, R.string.ES_PosInterstitial1, R.string.JP_PosInterstitial1, R.string.KR_PosInterstitial1, R.string.CN_PosInterstitial1, R.string.BR_PosInterstitial1, R.string.RU_PosInterstitial1, R.string.ZT_PosInterstitial1};
static int [] trophyIds = {R.string.EN_PosInterstitial2, R.string.FR_PosInterstitial2, R.string.DE_PosInterstitial2, R.string.IT_PosInterstitial2, R.string.ES_PosInterstitial2, R.string.JP_PosInterstitial2, R.string.KR_PosInterstitial2, R.string.CN_PosInterstitial2, R.string.BR_PosInterstitial2, R.string.RU_PosInterstitial2, R.string.ZT_PosInterstitial2};
static int [] keyboardButtonIds = {R.string.EN_InputButton, R.string.FR_InputButton, R.string.DE_InputButton, R.string.IT_InputButton, R.string.ES_InputButton, R.string.JP_InputButton, R.string.KR_InputButton, R.string.CN_InputButton, R.string.BR_InputButton, R.string.RU_InputButton, R.string.ZT_InputButton};

// instance data
GLiveContainer container;
/**
 * Created near the end of onCreate, after the first page load is requested; onStop, rotations and
 * the B key call hide on it.
 */
GLLiveActivity$SoftKeyboard softKeyboard;
WebView webView = null;
/**
 * Its dialog and showing fields are reset in onStop when the page is torn down.
 */
PopupHolder popupHolder = null;
private Display display;
/**
 * Compared with getPackageName() to choose the exit dialog's message.
 */
private String legacyPackageName = "com.example.android.GLiveHTML";
/**
 * When this is empty, launchPackage shows no fallback dialog if a launch fails.
 */
String launchTarget = "";
String pendingUrl = "";
boolean pendingPopup = false;
/**
 * Set by onStop when the screen is on. It makes onStart rebuild the page and makes
 * onConfigurationChanged skip reloads while the activity is stopped.
 */
private boolean stoppedForBackground = false;
boolean pendingRefresh = false;
/**
 * Holds one of the STATE_ constants; starts as landscape.
 */
int orientationState = 0;
// 0 = landscape, 1 = portrait
private int lastOrientation = 0;
AbsoluteLayout cursorLayout = null;
ImageView cursorView = null;
InputDevice gameController = null;
/**
 * Latest axis values, overwritten on every generic motion event; nothing here smooths or resets
 * them.
 */
float hatX = 0F;
float hatY = 0F;
float leftStickX = 0F;
float leftStickY = 0F;
float rightStickX = 0F;
float rightStickY = 0F;

public GLLiveActivity()
{
super();
// SUtils gets this context at construction, so static helpers that call SUtils.getContext work
// before onCreate runs.
SUtils.setContext(this);
}

final void startWorker()
{
// OrientationLoader runs on its own thread so the UI thread is not blocked.
new Thread(new OrientationLoader(this)).start();
}

private void loadPage(String pageParameters)
{
loadPageWithParams(pageParameters, null, null);
}

private void loadPageWithLogin(String username, String password)
{
loadPageWithParams("", username, password);
}

final void loadPageWithParams(String pageParameters, String username, String password)
{
// Upper-cased so it can be compared with languageCodes. The same upper-case value replaces LANG in
// the URL.
String localeLanguage = Locale.getDefault().getLanguage().toUpperCase();
String localeCountry = Locale.getDefault().getCountry();
boolean languageFound = false;

// find the index of the device language
for (int i = 0; i < languageCodes.length; i++)
{
if (localeLanguage.equals(languageCodes[i]))
{
languageIndex = i;
languageFound = true;
break;
}
}
		
// Example: Portuguese reports "PT", which has no entry, so it maps to index 8 (BR); Chinese "ZH"
// maps to 7 (CN); an unknown language falls back to 0 (EN).
if (!languageFound)
{
// map other language codes
if (localeLanguage.equals("PT"))
languageIndex = 8; // BR
else if (localeLanguage.equals("ES"))
languageIndex = 4; // SP
else if (localeLanguage.equals("JA"))
languageIndex = 5; // JP
else if (localeLanguage.equals("KO"))
languageIndex = 6; // KR
else if (localeLanguage.equals("CH") || localeLanguage.equals("ZH"))
languageIndex = 7; // CN
else
languageIndex = 0; // default is EN
}

// if no credentials are provided, look for a username and password stored in the device
if (username == null || password == null)
{
// if only one of them is given, don't log in
if (username != null || password != null)
{
// If only one credential is given, both become empty. No login parameters are added, nothing is
// saved, and the stored credentials are not used either.
username = "";
password = "";
}
else
{
// If neither is given, the decrypted stored values are used; each is "" when absent or when it
// cannot be decrypted.
username = getUsername();
password = getPassword();
}
}

// get device id and encrypt it
String udid = Device.getDeviceId();
try
{
// A numeric id of zero is replaced by ANDROID_ID. A non-numeric id makes parseLong throw and is
// kept unchanged.
if (Long.parseLong(udid) == 0)
udid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
}
catch (Exception ex)
{
}
// Only the encrypted form goes into the URL.
udid = Encrypter.crypt(udid);

// prepare url to be loaded
currentUrl = gameUrlTemplate;
currentUrl = currentUrl.replace("UDID", udid);
currentUrl = currentUrl.replace("HDIDFV", Device.getHDIDFV());
currentUrl = currentUrl.replace("LANG", localeLanguage);
currentUrl = currentUrl.replace("COUNTRY", localeCountry);
currentUrl = currentUrl.replace("DEVICE_ANDROID", Build.MANUFACTURER + "_" + Build.MODEL);
currentUrl = currentUrl.replace("FIRMWARE_ANDROID", Build.VERSION.RELEASE);
currentUrl = currentUrl.replace("GGI_GAME", ggiGame);
currentUrl = currentUrl.replace("GAMEVERSION", gameVersion);
currentUrl = currentUrl.replace("WIDTH", String.valueOf(screenWidth));
currentUrl = currentUrl.replace("HEIGHT", String.valueOf(screenHeight));
// Both must be non-empty. Credentials passed in the intent are then saved, so they replace the
// stored pair, and are appended encrypted.
if (username.equals("") || password.equals(""))
{
// no valid username/password supplied
}
else
{
// valid username/password pair supplied
saveUsername(username);
savePassword(password);
String cryptedUsername = Encrypter.crypt(username);
String cryptedPassword = Encrypter.crypt(password);
currentUrl += "&username=" + cryptedUsername;
currentUrl += "&password=" + cryptedPassword;
}

// pass the quick login flag
if (quickLogin)
currentUrl += "&quicklogin=yes";			
else
currentUrl += "&quicklogin=no";
		
String trophiesUrlEncoded = "";
try
{
// Java requires every platform to support UTF-8, so the empty default is kept only if encoding
// fails.
trophiesUrlEncoded = URLEncoder.encode(trophies, "UTF-8");
}
catch (UnsupportedEncodingException ex)
{
}
currentUrl += "&trophies=" + trophiesUrlEncoded;

// append optional parameters
if (pageParameters != null)
currentUrl += pageParameters;

// pageParameters is appended as is, so it must start with "&", as in "&popup=no".
currentUrl += "&type=GOOGLEMP";
	
// flag a multi-platform logout
SharedPreferences settings = getSharedPreferences(prefsFileName, MODE_PRIVATE);
// "yes" after setMPLogout; removed by the JavaScript interface's getUserName when credentials are
// saved.
String mpLogoutString = settings.getString("mplogout", "");
if (mpLogoutString.equals("yes"))
currentUrl += "&ismplogout=yes";
	
currentUrl += "&enc=1";

// clean-up url
currentUrl = currentUrl.replaceAll(" ", "");

// show page
currentActivity.runOnUiThread(new WebViewSetupRunnable(this));
}

private void showExitDialog(boolean showDialog)
{
// true shows a confirmation dialog. false clears cookies straight away, which is the quick-login
// path taken from the JavaScript interface.
if (showDialog)
{
	// create and show exit confirmation dialog
	ExitConfirmListener exitConfirmListener = new ExitConfirmListener(this);
	try
	{		
		// The legacy package shows the logout message; any other package name shows the
		// createAccountMessageIds text.
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setNegativeButton(getString(negativeButtonIds[languageIndex]), exitConfirmListener)
			.setPositiveButton(getString(positiveButtonIds[languageIndex]), exitConfirmListener)
			.setTitle("Game Portal")
			.setMessage(getPackageName().equals(legacyPackageName) ? getString(logoutMessageIds[languageIndex]) : getString(createAccountMessageIds[languageIndex]))
			.setOnCancelListener(new DialogCancelListener(this))
			.setOnKeyListener(new ExitDialogKeyListener(this))
			.create();
		
		// A touch outside does not dismiss it; a cancel goes to DialogCancelListener and key
		// presses go to ExitDialogKeyListener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	catch (Exception ex)
	{
	}
}
else
{
	// clear web cookies
	CookieManager cm = CookieManager.getInstance();
	cm.removeAllCookie();
	// After every cookie is removed, the portal's session cookie is set again with an expiry in
	// the past, so no session id survives.
	cm.setCookie("portal.example", "PHPSESSID=;expires=Tue, 6 Jun 2006 11:11:11 UTC;");
	
	// Flushes the cookie changes before the background task starts.
	CookieSyncManager.getInstance().sync();
	
	// continue on a background thread
	new Thread(new CookieClearTask(this)).start();
}
}

// accessors for the helper classes of this package
static void showExitDialogFor(GLLiveActivity activity, boolean showDialog)
{
activity.showExitDialog(showDialog);
}

static void openVideoUrlFor(GLLiveActivity activity, String url)
{
activity.openVideoUrl(url);
}

static void launchPackageFor(GLLiveActivity activity, String packageName)
{
activity.launchPackage(packageName);
}

static void openUrlFor(GLLiveActivity activity, String url)
{
activity.openUrl(url);
}

static void reloadPageFor(GLLiveActivity activity)
{
activity.reloadPage();
}

private void simulateTap()
{
	try
	{
		long downEventTime = SystemClock.uptimeMillis();
		// Both events share downEventTime and an event time 100 ms later, so the WebView sees one
		// press followed by its release.
		long upEventTime = SystemClock.uptimeMillis() + 100; 
		
		// get cursor center coordinates
		float x = cursorView.getX() + (cursorView.getWidth() / 2);
		float y = cursorView.getY() + (cursorView.getHeight() / 2);
		
		// tap on cursor
		MotionEvent tapEventDown = MotionEvent.obtain(downEventTime, upEventTime, MotionEvent.ACTION_DOWN, x, y, 0);
		// Down then up at the same point reads as a tap; the catch also absorbs a null cursorView
		// or webView.
		webView.dispatchTouchEvent(tapEventDown); 
		MotionEvent tapEventUp = MotionEvent.obtain(downEventTime, upEventTime, MotionEvent.ACTION_UP, x, y, 0);
		webView.dispatchTouchEvent(tapEventUp); 
	}
	catch (Exception ex)
	{
	}
}

private void launchPackage(String packageName)
{
	try
	{
		// getLaunchIntentForPackage returns null when the package is not installed, so addCategory
		// throws and the catch offers the fallback dialog.
		Intent packageLaunchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
		packageLaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		startActivity(packageLaunchIntent);
	}
	catch (Exception ex)
	{
		if (launchTarget.equals(""))
		{
			// no fallback target
		}
		else
		{
			// Shown only when launchTarget is set; JumpConfirmListener handles the user's answer.
			JumpConfirmListener jumpDialogListener = new JumpConfirmListener(this);
			new AlertDialog.Builder(this)
				.setNegativeButton(getString(negativeButtonIds[languageIndex]), jumpDialogListener)
				.setPositiveButton(getString(positiveButtonIds[languageIndex]), jumpDialogListener)
				.setTitle("Game Portal")
				.setMessage(getString(launchFailMessageIds[languageIndex]))
				.setOnKeyListener(new DialogKeyBlockListener(this))
				.show();
		}
	}
}

private void reloadPage()
{
// Null credentials make loadPageWithParams fall back to the stored pair.
loadPageWithParams("", null, null);
}

private void openUrl(String url)
{
// A null or empty URL is ignored, and a missing handler app is absorbed by the catch.
if (url != null && url.length() > 0)
{
	try
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}
	catch (Exception ex)
	{
	}
}
}

private void openVideoUrl(String url) 
{
Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

final PackageManager packageManager = getPackageManager();
List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
if (list.size() == 0)
intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + url.replace("vnd.youtube:", "")));
startActivity(intent);
}

static boolean existsInCache(String filename)
{
Context context = SUtils.getContext (); 
File cacheDir = context.getCacheDir ();
File file = new File (cacheDir, filename);
// Only checks whether the file is present in the app cache directory; its contents are not read.
return file.exists();
}

static Bitmap fetchImage(String imageUrl)
{
try
{
// A blocking network read that Android forbids on the UI thread. The result is null on a URL or
// I/O failure, and also when decodeStream cannot decode the data.
URL url = new URL(imageUrl);
HttpURLConnection connection = (HttpURLConnection)url.openConnection();
connection.setDoInput(true);
connection.connect();
InputStream input = connection.getInputStream();
Bitmap image = BitmapFactory.decodeStream(input);
input.close();
connection.disconnect();
return image;
}
catch (MalformedURLException e)
{
}
catch (IOException e)
{
}
return null;
}

public static InputDevice findBySource(int desiredSource)
{
int[] ids = InputDevice.getDeviceIds();
for (int i = 0; i < ids.length; i++) 
{
// Returns the first device with a joystick source bit (the class bits are masked out) whose name
// lacks "ats_input"; on API 16 and above its descriptor must lack it too.
InputDevice dev = InputDevice.getDevice(ids[i]);
// check if it is a gamepad
if ((dev.getSources() & ~InputDevice.SOURCE_CLASS_MASK & InputDevice.SOURCE_JOYSTICK) != 0)
{
// check if it is an actual device
if (!dev.getName().contains("ats_input"))
{
// on API > 15, check the device descriptor too
if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && !dev.getDescriptor().contains("ats_input"))
	return dev;
// else, on API 15 and below, return the gamepad that doesn't contain "ats_input" in its name
if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
return dev;
}
}
}
// null when no matching gamepad is attached.
return null;
}

public static Activity getActivityContext()
{
return currentActivity;
}

private static String getBillingQuery(String app_name)
{
Device device = new Device();
// Get the Default Language of the Phone.
Locale current = Locale.getDefault();

int pVersionCode = 0;
try
{
PackageManager pManager = currentActivity.getPackageManager();
PackageInfo pInfo = pManager.getPackageInfo(currentActivity.getPackageName(), 0);
pVersionCode = pInfo.versionCode;
}
catch (PackageManager.NameNotFoundException e)
{
}

// Joins the game name, network, SIM, build and serial-key details into one query string, with the
// language lower-cased.
String toReturn =  "game=" + Device.ValidateStringforURL(app_name)
	+ "&network_country_ISO=" + Device.ValidateStringforURL(Device.getNetworkCountryIso())
	+ "&network_operator=" + Device.ValidateStringforURL(Device.getNetworkOperator())
	+ "&network_operator_name=" + Device.getNetworkOperatorName()
	+ "&sim_country_iso=" + Device.ValidateStringforURL(Device.getSimCountryIso())
	+ "&sim_operator=" + Device.ValidateStringforURL(Device.getSimOperator())
	+ "&sim_operator_name=" + Device.getSimOperatorName()
	+ "&line_number=" + Device.ValidateStringforURL(Device.getLineNumber())
	+ "&is_network_roaming=" + Device.getIsRoaming()
	+ "&android_build_device=" + Device.getDevice()
	+ "&android_build_model=" + Device.getPhoneModel()
	+ "&supportswap=1&supports_sms=1&d=" + SUtils.GetSerialKey() 
	+ "&game_version=1.0.1&lang=" + Device.ValidateStringforURL(current.getLanguage().toLowerCase());

return toReturn;
}

static String getHttpResponse(String url)
{
BufferedReader in = null; 
String page = null;

try
{
	// the default client verifies certificates and host names for https
	HttpClient client = new DefaultHttpClient();
	
	// Blocking call that must run off the UI thread. Each line gets "\n" appended, so a non-empty
	// result always ends with a newline; any failure returns null.
	HttpGet theGet = new HttpGet(url);
	HttpResponse response = client.execute(theGet);
	in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	StringBuffer sb = new StringBuffer("");
	String line = "";
	while ((line = in.readLine()) != null)
	{
		sb.append(line + "\n");
	}
	in.close();
	page = sb.toString();
}
catch (Exception e)
{
// connection is slow or not available
}
finally
{
// always attempt to close the connection
if (in != null)
{
	try
	{
		in.close();
	}
	catch (Exception ex)
	{
	}
}
}
return(page);
}

public static String getPassword()
{
// DataSharing is initialised on first use, so static callers work even if onCreate has not done
// it.
if (DataSharing.getContext() == null)
	DataSharing.init(SUtils.getContext());

// obtain stored password
String result = DataSharing.getSharedValue("pass-2");

try
{
	// The stored value is encrypted; after decryption all spaces are removed. A decryption error,
	// or a null stored value whose equals call throws, gives "".
	if (!result.equals(""))
		result = Encrypter.decrypt(result).replaceAll(" ", "");
}
catch (Exception e)
{
	// password is invalid
	result = "";
}
return result;
}

public static String getUserId_2()
{
// Filled from preferences only while the field is empty; an empty stored value leaves it empty and
// is read again on the next call.
if (userId.equals(""))
{
	// obtain stored name
	SharedPreferences settings = SUtils.getContext().getSharedPreferences(prefsFileName, MODE_PRIVATE);
	userId = settings.getString("user_id", "");
}
return userId;
}

public static String getUsername()
{
if (DataSharing.getContext() == null)
	DataSharing.init(SUtils.getContext());

// obtain stored username
String result = DataSharing.getSharedValue("user-2");

try
{
	if (!result.equals(""))
		result = Encrypter.decrypt(result).replaceAll(" ", "");
}
catch (Exception e)
{
	// username is invalid
	result = "";
}
return result;
}

public static boolean isAutoLogin()
{
return autoLogin;
}

public static void popupTrophy(Activity context, RelativeLayout container, int trophyId, GLiveWebViewBase view)
{
// TrophyNotifier runs on a new thread, so callers need not be on the UI thread.
new Thread(new TrophyNotifier(context, trophyId, container, view)).start();
}

public static void popupWelcomeUser(Activity context, RelativeLayout container)
{
// PopupMessageLoader runs on a new thread, like the other popup helpers.
new Thread(new PopupMessageLoader(context, container)).start();
}

static Bitmap readFromCache(String filename)
{
Bitmap result = null;
try
{
Context context = SUtils.getContext (); 
File cacheDir = context.getCacheDir ();
File file = new File (cacheDir, filename);
// A missing file or a decode failure leaves the result null.
if (file.exists())
{
FileInputStream input = new FileInputStream(file);
result = BitmapFactory.decodeStream(input);
input.close();
}
}
catch (Exception e)
{
}
return result;
}

public static void savePassword(String password)
{
if (DataSharing.getContext() == null)
	DataSharing.init(SUtils.getContext());

// null deletes pass-2; any string, even "", is encrypted and stored.
if (password != null)
// save encrypted password
	DataSharing.setSharedValue("pass-2", Encrypter.crypt(password));
else
// delete password from shared storage
	DataSharing.deleteSharedValue("pass-2");
}

static void saveToCache(Bitmap bmp, String filename)
{
try
{
Context context = SUtils.getContext (); 
File cacheDir = context.getCacheDir ();
File file = new File (cacheDir, filename);
FileOutputStream out = new FileOutputStream(file);
// Always written as PNG, a lossless format that ignores the quality value 100.
bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
out.close();
}
catch (Exception e)
{
}
}

public static void saveUsername(String username)
{
if (DataSharing.getContext() == null)
	DataSharing.init(SUtils.getContext());

if (username != null)
// save encrypted username
	DataSharing.setSharedValue("user-2", Encrypter.crypt(username));
else
// delete username from shared storage
	DataSharing.deleteSharedValue("user-2");
}

public static void setMPLogout()
{
// delete login credentials from storage and set multi-platform logout
saveUsername(null);
savePassword(null);
		
// mplogout=yes makes later page loads add &ismplogout=yes until getUserName removes the flag.
SharedPreferences settings = SUtils.getContext().getSharedPreferences(prefsFileName, MODE_PRIVATE);
SharedPreferences.Editor editor = settings.edit();
editor.putString("mplogout", "yes");
editor.commit();
}
	
static void showPopupMessage(Activity context, RelativeLayout container, String message, boolean seamless, Bitmap icon, Bitmap header)
{
// PopupMessageTask runs on a new thread with the given bitmaps, which may be null.
new Thread(new PopupMessageTask(context, icon, header, seamless, message, container)).start();
}

@Override
public boolean dispatchTrackballEvent(MotionEvent event)
{
// Consumes every trackball event, so none reach the WebView.
return true;
}

@Override
public void onConfigurationChanged(Configuration config) 
{
// update screen size
display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
// getWidth and getHeight report the current rotation, so the two values swap after a turn.
screenWidth = display.getWidth();
screenHeight = display.getHeight();
		
if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
{
// Turning from portrait to landscape while in the foreground hides the keyboard and reloads with
// &popup=no at the new size.
if (!stoppedForBackground && lastOrientation == 1 && (orientationState == STATE_LANDSCAPE || orientationState == STATE_SENSOR))
{
	softKeyboard.hide();
	if (orientationState == STATE_SENSOR || orientationState == STATE_LANDSCAPE)
	{
	loadPageWithParams("&popup=no", null, null);
	}
}
// Recorded even when nothing was reloaded, so the next turn is compared against the real
// orientation.
lastOrientation = 0;
}
else if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
{

// Turning to portrait hides the keyboard in PORTRAIT or SENSOR state, but only SENSOR reloads the
// page.
if (!stoppedForBackground && lastOrientation == 0 && (orientationState == STATE_PORTRAIT || orientationState == STATE_SENSOR))
{
	softKeyboard.hide();
	if (orientationState == STATE_SENSOR)
	{
	loadPageWithParams("&popup=no", null, null);
	}
}
lastOrientation = 1;
}
super.onConfigurationChanged(config);
}

@Override
public void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);

// Only one instance is kept: any earlier activity is finished before this one takes
// currentActivity.
if (currentActivity != null && currentActivity != this)
{
try
{
currentActivity.finish();
}
catch (Exception e)
{
}
}
currentActivity = this;
running = true;

// init shared storage for username / password
if (DataSharing.getContext() == null)
DataSharing.init(this);

Intent intent = getIntent();
// trophies and ggiGame are static, so the values from the latest launch intent feed every later
// reload.
trophies = intent.getStringExtra("trophies");
if (trophies == null)
	trophies = "";
ggiGame = intent.getStringExtra("gginame");
if (ggiGame == null)
	ggiGame = "YOUR_GGI_ID";

String gotoPage = null;
boolean createAccount = intent.getBooleanExtra("createaccount", false);
boolean resetPassword = false;
if (!createAccount)
	gotoPage = intent.getStringExtra("goto_page");
// Only myfriends, mywall and mytrophies stay as scroll targets; createaccount and resetpassword
// become flags, and any other value is dropped. Example: goto_page=mywall loads with
// &scrollto=mywall, while resetpassword loads with &resetpassword=yes&ismplogout=yes. A true
// createaccount extra skips goto_page entirely.
if (gotoPage != null && (gotoPage.equals("myfriends") || gotoPage.equals("mywall") || gotoPage.equals("mytrophies")))
{
// keep page name to scroll
}
else
{
if (gotoPage != null && gotoPage.equals("createaccount"))
	createAccount = true;

if (gotoPage != null && gotoPage.equals("resetpassword"))
	resetPassword = true;
else
	resetPassword = false;

gotoPage = null;
}
String username = intent.getStringExtra("username");
String password = intent.getStringExtra("password");
quickLogin = intent.getBooleanExtra("quicklogin", false);

// obtain screen size
display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
// Measured before the first loadPageWithParams, which writes WIDTH and HEIGHT into the URL.
screenWidth = display.getWidth();
screenHeight = display.getHeight();

// start background worker
startWorker();

// keep the soft keyboard hidden
getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

// convert 60dp to pixels
closeButtonSize = (int)(60 * getResources().getDisplayMetrics().density);

// replace old content view with new container
container = new GLiveContainer(this, this);
container.setBackgroundResource(R.drawable.livebg);
popupHolder = new PopupHolder(this);
// The container must be the content view before the page load posted below adds the WebView to it.
setContentView(container);

// set-up cookies for persistent login
CookieSyncManager.createInstance(this);
CookieSyncManager.getInstance().startSync();
// Sync is started here, stopped in onPause and restarted in onResume; expired cookies are dropped
// so only persistent logins remain.
CookieManager.getInstance().removeExpiredCookie();

// set-up url to be loaded
if (createAccount)
loadPageWithParams("&createaccount=yes&ismplogout=yes", null, null);
else if(resetPassword)
loadPageWithParams("&resetpassword=yes&ismplogout=yes", null, null);
else if (gotoPage != null)
loadPageWithParams("&scrollto=" + gotoPage, username, password);
else
loadPageWithParams("", username, password);

// setup virtual keyboard
softKeyboard = new GLLiveActivity$SoftKeyboard(this, currentActivity, container);
		
// start input polling threads
new ControllerPollThread(this).start();
		
new SensorPollThread(this).start();
}

@Override
public void onDestroy()
{
running = false;
container.removeAllViews();
container.destroyDrawingCache();
// WebView needs manual memory management
if (this.webView != null)
{
// destroy frees the WebView's resources; System.gc only requests a collection.
this.webView.destroy();
this.webView.destroyDrawingCache();
System.gc();
}
super.onDestroy();
}

@Override
public boolean onGenericMotionEvent(MotionEvent event)
{
// left stick
leftStickX = event.getAxisValue(MotionEvent.AXIS_X);
leftStickY = event.getAxisValue(MotionEvent.AXIS_Y);

// right stick
rightStickX = event.getAxisValue(MotionEvent.AXIS_Z);
rightStickY = event.getAxisValue(MotionEvent.AXIS_RZ);

// digital pad
hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);

// triggers
float leftTrigger = event.getAxisValue(MotionEvent.AXIS_BRAKE);
float rightTrigger = event.getAxisValue(MotionEvent.AXIS_GAS);
// A trigger at 70% or more of its travel taps at the cursor. Every motion event above the
// threshold taps again, so holding a trigger can tap repeatedly.
if (leftTrigger >= 0.7 || rightTrigger >= 0.7)
simulateTap();

return true;
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event)
{
// Returning true for call and camera keeps the system from acting on them.
boolean handled = true;
switch (keyCode)
{
// consume call and camera keys
case KeyEvent.KEYCODE_CALL:
case KeyEvent.KEYCODE_CAMERA:
break;
case KeyEvent.KEYCODE_MENU:
// Tracking lets a long press reach onKeyLongPress, which consumes it.
event.startTracking();
break;
// move the cursor
case KeyEvent.KEYCODE_DPAD_LEFT:
{
float x = cursorView.getX() - 10;
// The cursor moves 10 px per press and stays on screen. Example: with screenWidth 1280 and a 30 px
// cursor, x can reach 1250 but not 1260.
if (x >= 0)
cursorView.setX(x);
}
break;
case KeyEvent.KEYCODE_DPAD_RIGHT:
{
float x = cursorView.getX() + 10;
if (x <= screenWidth - cursorView.getWidth())
cursorView.setX(x);
}
break;
case KeyEvent.KEYCODE_DPAD_UP:
{
float y = cursorView.getY() - 10;
// At the top edge the cursor stays put and the page scrolls up one screen through PAGE_UP down and
// up events.
if (y >= 0)
	cursorView.setY(y);
else
{
// scroll page up
KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_UP);
webView.dispatchKeyEvent(ke);
ke = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PAGE_UP);
webView.dispatchKeyEvent(ke);
}
}
break;
case KeyEvent.KEYCODE_DPAD_DOWN:
{
float y = cursorView.getY() + 10;
// At the bottom edge the page scrolls down instead, the same way as for up.
if (y <= screenHeight - cursorView.getHeight())
	cursorView.setY(y);
else
{
// scroll page down
KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN);
webView.dispatchKeyEvent(ke);
ke = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PAGE_DOWN);
webView.dispatchKeyEvent(ke);
}
}
break;
// A, L1 and R1 tap at the cursor when pressed; onKeyUp swallows their release.
case KeyEvent.KEYCODE_BUTTON_A:
case KeyEvent.KEYCODE_BUTTON_L1:
case KeyEvent.KEYCODE_BUTTON_R1:
// simulate tap on key press
simulateTap();
break;
default:
handled = super.onKeyDown(keyCode, event);
break;
}
return handled;
}

@Override
public boolean onKeyLongPress(int keyCode, KeyEvent event)
{
if (keyCode == KeyEvent.KEYCODE_MENU)
return true;
return super.onKeyLongPress(keyCode, event);
}

@Override
public boolean onKeyUp(int keyCode, KeyEvent event)
{
boolean handled = true;
switch (keyCode)
{
case KeyEvent.KEYCODE_CALL:
case KeyEvent.KEYCODE_CAMERA:
case KeyEvent.KEYCODE_BUTTON_A:
case KeyEvent.KEYCODE_BUTTON_X:
case KeyEvent.KEYCODE_BUTTON_Y:
case KeyEvent.KEYCODE_BUTTON_L1:
case KeyEvent.KEYCODE_BUTTON_R1:
case KeyEvent.KEYCODE_BUTTON_START:
case KeyEvent.KEYCODE_BUTTON_SELECT:
// Gamepad buttons and call/camera are consumed on release too, so the system never gets a lone
// key-up.
break;
case KeyEvent.KEYCODE_BUTTON_B:
// hide the keyboard, or else ask to exit
InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
// hideSoftInputFromWindow returns true only if an input method was showing. B then closes it;
// otherwise B, like back, asks to exit.
if (webView != null && imm.hideSoftInputFromWindow(webView.getWindowToken(), 0))
{
	softKeyboard.hide();
}
else
{
showExitDialog(true);
}
break;
case KeyEvent.KEYCODE_BACK:
// Back never closes the activity directly; it always goes through the exit dialog.
showExitDialog(true);
break;
default:
handled = super.onKeyUp(keyCode, event);
break;
}
return handled;
}

@Override
public void onPause()
{
super.onPause();
// Paired with startSync in onResume.
CookieSyncManager.getInstance().stopSync();
}

@Override
public void onResume()
{
super.onResume();
CookieSyncManager.getInstance().startSync();
// Takes currentActivity back in case another instance claimed it.
currentActivity = this;
}

@Override
public void onStart()
{
super.onStart();
// After a stop with the screen on, the WebView was destroyed, so the page is rebuilt with
// &popup=no.
if (stoppedForBackground)
{
loadPageWithParams("&popup=no", null, null);
}
stoppedForBackground = false;
}

@Override
public void onStop()
{
super.onStop();
PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
boolean isScreenOn = pm.isScreenOn();

// A stop while the screen is off, such as locking, keeps the WebView. Only a stop with the screen
// on tears the page down.
if (isScreenOn)
{
stoppedForBackground = true;
softKeyboard.hide();
// Any open popup is dismissed and the holder reset, so no dialog outlives the WebView.
if (popupHolder.dialog != null)
{
try
{
	popupHolder.dialog.dismiss();
}
catch (Exception ex)
{
}
popupHolder.dialog = null;
popupHolder.showing = false;

// Views are removed and the WebView destroyed; onStart rebuilds them through loadPageWithParams.
container.removeAllViews();
if (webView != null)
	webView.destroy();
webView = null;
System.gc();
}
}
}
}
