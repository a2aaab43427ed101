/*
 * Hosts a native GL game in an Android activity. onCreate loads the native library, builds a root
 * layout holding the virtual keyboard and the GL view, creates the accelerometer listener,
 * registers a broadcast receiver, and may hand off to the installer activity; the gyroscope
 * listener and native game init follow on first resume. Static entry points post UI work through
 * runOnUiThread on the static activity reference, which is set in onCreate and cleared in
 * onDestroy, so they only act between those two calls. Key and touch input is filtered and
 * forwarded to GL2JNILib, and sensor listeners are registered only while the action phase is on.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftNAHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.GameVirtualKeyboard;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.KeyboardHost;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.LowProfileListener;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.Tracking;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.VirtualKeyboard;
import com.solsatra.android.ANMP.GloftNAHM.installer.GameInstaller;
import com.solsatra.android.ANMP.GloftNAHM.utils.GoogleAnalyticsTracker;
import com.solsatra.glads.GLAds;
import com.solsatra.GLSocialLib.GameAPI.GameAPIAndroidGLSocialLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Date;

public class GL2JNIActivity extends Activity implements KeyboardHost
{
  private static KeyguardManager keyguardManager;
  public static RelativeLayout rootLayout;
  public static final int NONE = -1;
  public static final int STATE_IDLE = 0;
  public static final int STATE_INVITE = 1;
  public static AlertDialog alertDialog;
  public static AlertDialog.Builder alertDialogBuilder;
  /**
   * Set to this instance in onCreate and nulled in onDestroy; static methods that dereference it
   * without a check fail outside that window.
   */
  protected static GL2JNIActivity activity = null;
  protected static GL2JNIActivity mainActivity = null;
  public static boolean isFullscreenAdShowing = false;
  public static String language = "en";
  public static boolean isGlLogoEnabled = true;
  public static ImageView glLogoView = null;
  public static boolean isGameStarted = false;
  /**
   * -1 means no dialog is pending, and 1 marks an invite dialog whose OK starts an online game
   * with inviteData.
   */
  public static int dialogState = -1;
  /**
   * Filled only when an invite dialog was actually queued, and read when OK is pressed.
   */
  private static String inviteData = "";
  public static boolean isUnused = false;
  public static boolean isPaused = false;
  static String libName = "GloftNAHM";
  /**
   * Multiplier for the integrated gyroscope angles; the listener lowers it once the observed peak
   * rate exceeds 20.
   */
  public static float gyroSensitivity = 1.0F;
  public static boolean isGlLogoShowing = false;
  public static boolean isHeadsetPlugged = false;
  /**
   * Per-axis bounds that the listener widens while gyroscope calibration runs; resetGyroValues
   * sets them all to zero.
   */
  static float calibMinX = -0.018F;
  static float calibMaxX = 0.018F;
  static float calibMinY = -0.03F;
  static float calibMaxY = 0.03F;
  static float calibMinZ = -0.03F;
  static float calibMaxZ = 0.03F;
  /**
   * Largest absolute gyroscope rate seen so far, across all three axes; it is never reduced in the
   * shown code.
   */
  public static float gyroMaxMagnitude = 0.0F;
  private SensorEventListener accelerometerListener;
  private SensorEventListener gyroscopeListener;
  private SensorManager sensorManager;
  private Sensor accelerometer;
  private boolean isAccelerometerEnabled;
  private Sensor gyroscope;
  /**
   * Nanosecond time of the previous gyroscope sample; zero tells the listener that no previous
   * sample exists.
   */
  long lastGyroTimestamp;
  GL2JNIView glView;
  Display display;
  public int screenWidth;
  public int screenHeight;
  public Handler handler = new Handler();
  public VirtualKeyboard virtualKeyboard = null;
  /**
   * Cached value of the system auto-rotate setting, where 1 means enabled; onResume compares it
   * with the live setting.
   */
  int autoRotateSetting = 0;
  /**
   * Sensor registration happens only while this is true, and it also chooses between sensor-driven
   * and locked landscape.
   */
  boolean isActionPhase = false;
  private final BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
  private final int intervalMillis;
  private long startTimeMillis;
  private boolean timerFlag;
  private long lastTimeMillis;

  public GL2JNIActivity()
  {
    this.intervalMillis = 150;
    this.startTimeMillis = System.currentTimeMillis();
    this.timerFlag = false;
    this.lastTimeMillis = System.currentTimeMillis();
  }

  /**
   * Kills the current process; System.exit runs only if killProcess throws or returns.
   */
  public static void Exit()
  {
    try
    {
      android.os.Process.killProcess(android.os.Process.myPid());
    }
    catch (Exception e)
    {
    }
    System.exit(0);
  }

  /**
   * Does nothing when no activity exists, since there is no UI thread to post to.
   */
  public static void GLAds_HandleBackKey()
  {
    if (activity != null)
      activity.runOnUiThread(new BackKeyRunnable());
  }

  public static void GLAds_RequestFocus()
  {
    if (activity != null)
      activity.runOnUiThread(new FocusRequestRunnable());
  }

  private static void GameInitialize()
  {
    GL2JNILib.init();
  }

  /**
   * Uses libName, so setLibName must run before onCreate to load a different library; a missing
   * library makes System.loadLibrary throw, and otherwise the result is true.
   */
  public static boolean LoadSoLibrary()
  {
    System.loadLibrary(libName);
    return true;
  }

  private static void MinimizeGame()
  {
    activity.moveTaskToBack(true);
  }

  public static void OnAlertDialogCancel()
  {
    dialogState = -1;
  }

  /**
   * The online game starts only for an invite dialog carrying non-empty data; either way the state
   * returns to -1 so a new dialog can be shown.
   */
  public static void OnAlertDialogOK()
  {
    if ((dialogState == 1) && (!inviteData.isEmpty()))
      GL2JNILib.AutoStartOnlineGame(inviteData);
    dialogState = -1;
  }

  /**
   * Leaving the action phase passes true, allowing sensor-driven landscape when auto-rotate is on;
   * entering it locks to the current landscape side.
   */
  public static void SetIsActionPhase(boolean actionPhase)
  {
    activity.isActionPhase = actionPhase;
    activity.applyScreenOrientation(!actionPhase);
  }

  public static void OpenURL(String url)
  {
    if (activity != null)
      activity.runOnUiThread(new UrlOpener(url));
  }

  public static void SetOrientation(int orientation)
  {
  }

  /**
   * Queues the dialog only when no dialog is pending and the type is not -1, and returns whether
   * it was queued; dialogState is not changed here.
   */
  public static boolean ShowAlertDialog(String title, String message, String button, int dialogType)
  {
    boolean shown = false;
    if ((activity != null) && (dialogState == -1) && (dialogType != -1))
    {
      activity.runOnUiThread(new AlertDialogRunnable(title, message, button, dialogType));
      shown = true;
    }
    return shown;
  }

  /**
   * Records the showing flag before posting, so key handling already treats back as minimize while
   * the logo is still being shown.
   */
  public static void ShowGLLogo(boolean show)
  {
    isGlLogoShowing = show;
    if (show)
    {
      activity.runOnUiThread(new ShowLogoRunnable());
      isGlLogoEnabled = true;
      return;
    }
    isGlLogoEnabled = false;
    activity.runOnUiThread(new HideLogoRunnable());
  }

  /**
   * Uses type 1, so OK on this dialog goes through the invite branch of OnAlertDialogOK.
   */
  public static void ShowInviteDialog(String title, String message, String button, String data)
  {
    if (ShowAlertDialog(title, message, button, 1))
      inviteData = data;
  }

  public static void ShowLoading()
  {
  }

  /**
   * Always unregisters first so that repeated calls never stack registrations; it re-registers
   * only when enabled during the action phase, and swallows exceptions, for example when the
   * sensor manager is not set yet.
   */
  private void setAccelerometerListening(boolean enabled)
  {
    try
    {
      this.sensorManager.unregisterListener(this.accelerometerListener);
      if ((enabled) && (this.isActionPhase))
        this.sensorManager.registerListener(this.accelerometerListener, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * true reapplies the remembered preference, while false stops listening without changing
   * isAccelerometerEnabled, so a later restore brings it back.
   */
  private void restoreAccelerometer(boolean restore)
  {
    if (restore)
    {
      setAccelerometerListening(this.isAccelerometerEnabled);
      return;
    }
    setAccelerometerListening(false);
  }

  public static native void nativeInit();

  public static native boolean nativeIsOnlineGaming();

  /**
   * Copies an asset to a file in 1 KB chunks and returns true on success; it returns false when
   * there is no asset manager, the stream is null or any exception is thrown.
   */
  private static boolean copyFile(Context context, String assetName, String targetPath)
  {
    boolean copied = false;
    AssetManager assetManager = context.getAssets();
    if (assetManager != null)
    {
      File targetFile = new File(targetPath);
      // mkdir creates only the immediate parent, so the copy fails when higher directories are
      // missing.
      targetFile.getParentFile().mkdir();
      try
      {
        InputStream input = assetManager.open(assetName);
        if (input != null)
        {
          OutputStream output = new FileOutputStream(targetFile);
          byte[] buffer = new byte[1024];
          while (true)
          {
            int read = input.read(buffer);
            if (read == -1)
              break;
            output.write(buffer, 0, read);
          }
          input.close();
          output.flush();
          output.close();
          return true;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return copied;
  }

  /**
   * Does nothing below API 9. Otherwise it picks sensor landscape when auto-rotate is on and
   * landscape is forced; if not, it locks to the current landscape side, and a portrait result
   * leaves the request unchanged.
   */
  private void applyScreenOrientation(boolean forceLandscape)
  {
    if (Build.VERSION.SDK_INT < 9)
      return;
    try
    {
      if ((this.autoRotateSetting == 1) && (forceLandscape))
      {
        // Either landscape side, following the sensor.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      }
      else
      {
        int orientation = getCurrentScreenOrientation();
        if ((orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) || (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE))
          activity.setRequestedOrientation(orientation);
      }
    }
    catch (Exception e)
    {
    }
  }

  public static GL2JNIActivity getActivityContext()
  {
    return activity;
  }

  /**
   * Combines the configuration orientation with the display rotation; for example, portrait at
   * ROTATION_180 gives reverse portrait. It returns -1 when there is no activity or the
   * orientation is neither portrait nor landscape.
   */
  public static int getCurrentScreenOrientation()
  {
    int result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    if (activity != null)
    {
      int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
      int orientation = activity.getResources().getConfiguration().orientation;
      if (orientation == Configuration.ORIENTATION_PORTRAIT)
      {
        if ((rotation != Surface.ROTATION_0) && (rotation != Surface.ROTATION_270))
          result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        return result;
      }
      // Example: landscape at ROTATION_270 gives reverse landscape, while ROTATION_0 or
      // ROTATION_90 gives plain landscape.
      if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        return ((rotation != Surface.ROTATION_0) && (rotation != Surface.ROTATION_90)) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
    return -1;
  }

  /**
   * Reads the installer's static preferences name by reflection, then the stored SDFolder value;
   * it returns the fixed path when the value is empty, the class is missing or any error occurs.
   */
  public static String getSDFolder()
  {
    try
    {
      Class<?> installerClass = Class.forName(getActivityContext().getPackageName() + ".installer.GameInstaller");
      String preferencesName = "";
      try
      {
        preferencesName = installerClass.getField("mPreferencesName").get(null).toString();
      }
      catch (Exception e)
      {
      }
      String sdFolder = SUtils.getPreferenceString("SDFolder", preferencesName);
      if (!"".equals(sdFolder))
        return sdFolder;
      return "/sdcard/solsatra/games/GloftNAHM";
    }
    catch (ClassNotFoundException e)
    {
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
    return "/sdcard/solsatra/games/GloftNAHM";
  }

  /**
   * Returns the installed package's versionName, or "1.0.1" if the lookup fails.
   */
  public static String getVersion()
  {
    String version = "1.0.1";
    try
    {
      version = SUtils.getContext().getPackageManager().getPackageInfo("com.solsatra.android.ANMP.GloftNAHM", PackageManager.GET_META_DATA).versionName;
    }
    catch (Exception e)
    {
    }
    return version;
  }

  /**
   * Runs the same one-time setup as onResume; the static isGameStarted flag keeps it from
   * repeating until onDestroy clears that flag.
   */
  private void initGameOnce()
  {
    if (!isGameStarted)
    {
      this.gyroscope = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
      this.gyroscopeListener = new GL2JNIActivity$MySensorEventListener(this);
      GL2JNILib.init();
      Tracking.init();
      Tracking.onLaunchGame();
      isGameStarted = true;
    }
  }

  /**
   * Posts the change to the UI thread and returns true without knowing whether it was applied.
   */
  public static boolean keepScreenOn(boolean keepOn)
  {
    activity.runOnUiThread(new KeepScreenOnRunnable(keepOn));
    return true;
  }

  /**
   * Zeroed bounds make the next calibration start from zero, so every bound ends up including 0.
   */
  public static void resetGyroValues()
  {
    calibMinX = 0.0F;
    calibMaxX = 0.0F;
    calibMinY = 0.0F;
    calibMaxY = 0.0F;
    calibMinZ = 0.0F;
    calibMaxZ = 0.0F;
  }

  public static void sMinimizeGame()
  {
    MinimizeGame();
  }

  /**
   * Example: with renderScale 0.5, a touch at (800, 400) reaches native code as (400, 200).
   */
  public static void sendTouchEvent(int type, int x, int y, int pointerId)
  {
    GL2JNILib.touchEvent(type, (int)(x * GL2JNIView.renderScale), (int)(y * GL2JNIView.renderScale), pointerId);
  }

  public static void setLibName(String name)
  {
    libName = name;
  }

  public final int getScreenWidth()
  {
    return this.screenWidth;
  }

  public void setResourcePath(String path)
  {
    GL2JNILib.setResourcePath(path);
  }

  public final void saveInt(String key, int value)
  {
    SharedPreferences.Editor editor = getSharedPreferences("MySavedData", MODE_PRIVATE).edit();
    editor.putInt(key, value);
    editor.commit();
  }

  /**
   * Applies the accelerometer registration now and remembers the choice, so
   * restoreAccelerometer(true) re-applies it after a pause.
   */
  public final void setGyroEnabled(boolean enabled)
  {
    setAccelerometerListening(enabled);
    this.isAccelerometerEnabled = enabled;
  }

  /**
   * Controls the gyroscope listener; gyroscope and gyroscopeListener are set by the one-time init,
   * and any exception is swallowed.
   */
  public final void updateSensorRate(boolean enabled, float updateRate)
  {
    try
    {
      this.sensorManager.unregisterListener(this.gyroscopeListener);
      if ((enabled) && (this.isActionPhase))
      {
        // Rates of 10 or more get game-rate delivery; lower rates get normal delivery.
        int delay = (updateRate >= 10.0F) ? SensorManager.SENSOR_DELAY_GAME : SensorManager.SENSOR_DELAY_NORMAL;
        this.sensorManager.registerListener(this.gyroscopeListener, this.gyroscope, delay);
      }
      else
      {
        // Clearing the timestamp makes the first sample after re-enabling only set the time base
        // instead of integrating the whole gap.
        this.lastGyroTimestamp = 0L;
      }
      if ("ISW13F".equals(Build.MODEL))
        gyroSensitivity = 0.5F;
    }
    catch (Exception e)
    {
    }
  }

  public final int getScreenHeight()
  {
    return this.screenHeight;
  }

  public final int getSavedInt(String key, int defaultValue)
  {
    return getSharedPreferences("MySavedData", MODE_PRIVATE).getInt(key, defaultValue);
  }

  /**
   * Returns true only the first time for a key, using -1 as the unset marker; a key stored as -1
   * through saveInt also counts as unset.
   */
  public final boolean markFirstRunOnce(String key)
  {
    SharedPreferences preferences = getSharedPreferences("MySavedData", MODE_PRIVATE);
    if (preferences.getInt(key, -1) == -1)
    {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt(key, 1);
      editor.commit();
      return true;
    }
    return false;
  }

  public boolean isReady()
  {
    return true;
  }

  /**
   * Launches the installer unless its static sbStarted field reads true. If either field can't be
   * read, both flags count as false, so the installer starts without finishing this activity. It
   * returns true when the installer was launched.
   */
  boolean redirectToInstaller()
  {
    boolean redirected = false;
    try
    {
      String installerName = getPackageName() + ".installer.GameInstaller";
      Class<?> installerClass = Class.forName(installerName);
      boolean installerStarted = false;
      boolean exitGame;
      try
      {
        Field startedField = installerClass.getField("sbStarted");
        installerStarted = startedField.getBoolean(null);
        Field exitField = installerClass.getField("s_isExitGame");
        exitGame = exitField.getBoolean(null);
      }
      catch (Exception e)
      {
        exitGame = false;
      }
      // finish is called after the launch only when the installer's s_isExitGame field read true.
      if (!installerStarted)
      {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), installerName);
        intent.putExtras(getIntent());
        // Request code 100 is matched in onActivityResult.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 100);
        if (exitGame)
          finish();
        redirected = true;
      }
    }
    catch (ClassNotFoundException e)
    {
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
    return redirected;
  }

  public void restartOnUiThread()
  {
    if (activity != null)
      activity.runOnUiThread(new ActivityResumeRunnable(this));
  }

  /**
   * Returns true on the first call or once a full day has passed since the last true result,
   * storing the new time then. Example: last true at 10:00 and now 09:59 the next day gives false.
   */
  public final boolean isNewDay()
  {
    SharedPreferences preferences = getSharedPreferences("MySavedData", MODE_PRIVATE);
    long lastTime = preferences.getLong("isNewDay", -1L);
    long now = new Date().getTime();
    if ((lastTime == -1L) || (now - lastTime >= DateUtils.DAY_IN_MILLIS))
    {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putLong("isNewDay", now);
      editor.commit();
      return true;
    }
    return false;
  }

  @Override
  public final View getHostView()
  {
    return getCurrentFocus();
  }

  @Override
  public final void refresh()
  {
  }

  public void onSurfaceReady()
  {
  }

  /**
   * The social library sees every result first; an installer result other than 1 finishes this
   * activity.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    GameAPIAndroidGLSocialLib.s_instance.onActivityResult(requestCode, resultCode, data);
    if ((requestCode == 100) && (resultCode != 1))
    {
      try
      {
        finish();
      }
      catch (Exception e)
      {
      }
    }
  }

  @Override
  public void onBackPressed()
  {
    if (GLAds.isInFullScreenAd())
      GLAds.handleBackKey();
    else
      super.onBackPressed();
  }

  /**
   * Reapplies the stored landscape size, width first, so layouts keep the same dimensions whatever
   * the new configuration is.
   */
  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
    if (rootLayout != null)
    {
      rootLayout.getLayoutParams().width = this.screenWidth;
      rootLayout.getLayoutParams().height = this.screenHeight;
    }
    if (this.glView != null)
    {
      this.glView.getLayoutParams().width = this.screenWidth;
      this.glView.getLayoutParams().height = this.screenHeight;
    }
  }

  /**
   * The native library is loaded before any native call such as DataSharing.doNativeInit or
   * GL2JNILib.GetPhoneLanguage.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // A second instance opened into an existing task closes itself unless deep links are enabled.
    if ((!isTaskRoot()) && (!ParseDeepLinkActivity.deepLinkEnabled))
    {
      finish();
      return;
    }
    activity = this;
    mainActivity = this;
    LoadSoLibrary();
    SUtils.setContext(activity);
    SUtils.init();
    Device.init();
    SendInfo.setContext(activity);
    // The title-bar removal must be requested before setContentView below.
    mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (this.virtualKeyboard == null)
      this.virtualKeyboard = new GameVirtualKeyboard(this);
    DataSharing.init(activity);
    DataSharing.doNativeInit();
    this.display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (Build.VERSION.SDK_INT >= 19)
    {
      Point size = new Point();
      this.display.getRealSize(size);
      this.screenWidth = size.x;
      this.screenHeight = size.y;
    }
    else
    {
      this.screenWidth = this.display.getWidth();
      this.screenHeight = this.display.getHeight();
    }
    // always keep the landscape size: width is the longer side
    int width = this.screenWidth;
    // Example: a 1080x1920 portrait display is stored as 1920x1080.
    if (this.screenWidth < this.screenHeight)
    {
      this.screenWidth = this.screenHeight;
      this.screenHeight = width;
    }
    rootLayout = new RelativeLayout(this);
    rootLayout.addView(this.virtualKeyboard);
    this.glView = new GL2JNIView(getApplication(), false);
    rootLayout.addView(this.glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    setContentView(rootLayout);
    new GameAPIAndroidGLSocialLib(this, rootLayout);
    this.glView.requestFocus();
    GLAds.setParentView(rootLayout);
    this.sensorManager = ((SensorManager)getSystemService(SENSOR_SERVICE));
    this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    this.accelerometerListener = new GL2JNIActivity$MySensorEventListener(this);
    SystemHelper.GetPhoneInfo();
    language = GL2JNILib.GetPhoneLanguage();
    try
    {
      this.autoRotateSetting = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
      if (this.autoRotateSetting == 1)
        applyScreenOrientation(true);
    }
    catch (Exception e)
    {
    }
    keyguardManager = ((KeyguardManager)getSystemService(KEYGUARD_SERVICE));
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_USER_PRESENT);
    filter.addAction(Intent.ACTION_HEADSET_PLUG);
    filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    // The headset state is read once before the receiver is registered, and later plug events
    // arrive through the receiver.
    isHeadsetPlugged = ((AudioManager)activity.getApplication().getSystemService(AUDIO_SERVICE)).isWiredHeadsetOn();
    registerReceiver(this.screenReceiver, filter);
    // Runs last, after the views and sensors exist, because it may start another activity or
    // finish this one.
    redirectToInstaller();
  }

  /**
   * Full teardown happens only for the task root after the installer has started; it clears the
   * static references, unregisters the receiver and then ends the process.
   */
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Static references are nulled before Exit, so static entry points see no activity from here
    // on.
    if ((isTaskRoot()) && (GameInstaller.sbStarted))
    {
      try
      {
        if (rootLayout != null)
        {
          if (this.glView != null)
          {
            rootLayout.removeView(this.glView);
            this.glView = null;
          }
          rootLayout.removeAllViewsInLayout();
          rootLayout.removeAllViews();
        }
      }
      catch (Exception e)
      {
      }
      try
      {
        if (this.accelerometerListener != null)
          this.sensorManager.unregisterListener(this.accelerometerListener);
        if (this.gyroscopeListener != null)
          this.sensorManager.unregisterListener(this.gyroscopeListener);
      }
      catch (Exception e)
      {
      }
      this.virtualKeyboard = null;
      this.accelerometerListener = null;
      this.gyroscopeListener = null;
      this.handler = null;
      rootLayout = null;
      isGameStarted = false;
      activity = null;
      mainActivity = null;
      unregisterReceiver(this.screenReceiver);
      Exit();
    }
  }

  @Override
  public boolean onGenericMotionEvent(MotionEvent event)
  {
    return super.onGenericMotionEvent(event);
  }

  /**
   * Input is ignored until the game has started, the GL view exists and the GL context is ready.
   * On API 13+, some key and scan-code pairs are consumed without reaching native code, and volume
   * keys return false so the system handles them.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean handled = false;
    LowProfileListener.onKeyDown(this, keyCode);
    if ((isGameStarted) && (this.glView != null))
    {
      // On API 13+, DPAD_CENTER with scan code 307 or 308 skips all handling and returns false.
      if ((GL2JNIView.contextReady) && ((Build.VERSION.SDK_INT < 13) || (keyCode != KeyEvent.KEYCODE_DPAD_CENTER)
          || ((event.getScanCode() != 307) && (event.getScanCode() != 308))))
      {
        if ((Build.VERSION.SDK_INT >= 13) && (keyCode == KeyEvent.KEYCODE_MENU) && (event.getScanCode() == 308))
          handled = true;
        else if ((Build.VERSION.SDK_INT >= 13) && (keyCode == KeyEvent.KEYCODE_BUTTON_X) && (event.getScanCode() == 307))
          handled = true;
        else if ((Build.VERSION.SDK_INT >= 13) && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (event.getScanCode() == 304))
          handled = true;
        else if ((Build.VERSION.SDK_INT >= 13) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getScanCode() == 305))
          handled = true;
        else if ((Build.VERSION.SDK_INT >= 13) && (keyCode >= KeyEvent.KEYCODE_DPAD_UP) && (keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT))
          handled = true;
        else if ((keyCode != KeyEvent.KEYCODE_VOLUME_UP) && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN))
        {
          // Tracking these keys lets a long press reach onKeyLongPress, which consumes it.
          if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_CAMERA))
            event.startTracking();
          if ((keyCode == KeyEvent.KEYCODE_BACK) && (isGlLogoShowing))
          {
            MinimizeGame();
          }
          else if ((keyCode == KeyEvent.KEYCODE_BACK) && (VirtualKeyboard.isKeyboardVisible()))
          {
            VirtualKeyboard.HideKeyboard();
          }
          else if (keyCode == KeyEvent.KEYCODE_CAMERA)
          {
            handled = true;
          }
          else if ((keyCode == KeyEvent.KEYCODE_BACK) && ((event.getScanCode() == 305) || (event.getScanCode() == 304)))
          {
            // Reached for back with scan code 304 on any API, or 305 below API 13, because the
            // earlier branch already consumes back with 305 on API 13+.
            GL2JNILib.OnKeyDown(227);
            handled = true;
          }
          else
          {
            GL2JNILib.OnKeyDown(keyCode);
            // Back and menu are consumed after being forwarded, so the activity never closes
            // itself on back; other keys go to the default handling.
            handled = ((keyCode != KeyEvent.KEYCODE_BACK) && (keyCode != KeyEvent.KEYCODE_MENU)) ? super.onKeyDown(keyCode, event) : true;
          }
        }
      }
    }
    return handled;
  }

  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event)
  {
    return true;
  }

  @Override
  public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
  {
    return super.onKeyMultiple(keyCode, repeatCount, event);
  }

  /**
   * Mirrors onKeyDown, except that volume keys also skip the scan-code branches and the back-key
   * logo and keyboard actions are checked first.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    boolean handled = false;
    if ((isGameStarted) && (this.glView != null))
    {
      if (GL2JNIView.contextReady)
      {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (isGlLogoShowing))
        {
          MinimizeGame();
        }
        else if ((keyCode == KeyEvent.KEYCODE_BACK) && (VirtualKeyboard.isKeyboardVisible()))
        {
          VirtualKeyboard.HideKeyboard();
        }
        else if ((keyCode != KeyEvent.KEYCODE_VOLUME_UP) && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) && ((Build.VERSION.SDK_INT < 13) || (keyCode != KeyEvent.KEYCODE_DPAD_CENTER)
            || ((event.getScanCode() != 307) && (event.getScanCode() != 308))))
        {
          if ((Build.VERSION.SDK_INT >= 13) && (keyCode == KeyEvent.KEYCODE_MENU) && (event.getScanCode() == 308))
            handled = true;
          else if ((Build.VERSION.SDK_INT >= 13) && (keyCode == KeyEvent.KEYCODE_BUTTON_X) && (event.getScanCode() == 307))
            handled = true;
          else if ((Build.VERSION.SDK_INT >= 13) && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (event.getScanCode() == 304))
            handled = true;
          else if ((Build.VERSION.SDK_INT >= 13) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getScanCode() == 305))
            handled = true;
          else if ((Build.VERSION.SDK_INT >= 13) && (keyCode >= KeyEvent.KEYCODE_DPAD_UP) && (keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT))
            handled = true;
          else if (keyCode == KeyEvent.KEYCODE_CAMERA)
            handled = true;
          else if ((keyCode == KeyEvent.KEYCODE_BACK) && ((event.getScanCode() == 305) || (event.getScanCode() == 304)))
          {
            GL2JNILib.OnKeyUp(227);
            handled = true;
          }
          else
          {
            // Power key releases are not forwarded to native code but still reach the default
            // handling.
            if (keyCode != KeyEvent.KEYCODE_POWER)
              GL2JNILib.OnKeyUp(keyCode);
            handled = ((keyCode != KeyEvent.KEYCODE_BACK) && (keyCode != KeyEvent.KEYCODE_MENU)) ? super.onKeyUp(keyCode, event) : true;
          }
        }
      }
    }
    return handled;
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
  }

  /**
   * The GL view and the accelerometer are paused only when the game is running and the activity
   * isn't finishing; the gyroscope listener is not touched here.
   */
  @Override
  protected void onPause()
  {
    isPaused = true;
    GLAds.pause();
    super.onPause();
    if ((isGameStarted) && (!isFinishing()))
    {
      LowProfileListener.unRegisterListener(this);
      if (this.glView != null)
      {
        this.glView.onPause();
        // false keeps isAccelerometerEnabled, so onResume can restore the earlier choice.
        restoreAccelerometer(false);
      }
      VirtualKeyboard.HideKeyboard();
    }
  }

  /**
   * Runs the one-time game init when needed, resumes the GL view with the accelerometer, and
   * reacts to auto-rotate changes made while the activity was away.
   */
  @Override
  protected void onResume()
  {
    isPaused = false;
    super.onResume();
    GLAds.resume();
    if (!isReady())
      return;
    GameAPIAndroidGLSocialLib.s_instance.onResume();
    LowProfileListener.makeActivityImmersive(this);
    LowProfileListener.registerListener(this);
    // Same as initGameOnce; the gyroscope listener exists from here on, which updateSensorRate
    // needs.
    if (!isGameStarted)
    {
      this.gyroscope = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
      this.gyroscopeListener = new GL2JNIActivity$MySensorEventListener(this);
      GL2JNILib.init();
      Tracking.init();
      Tracking.onLaunchGame();
      isGameStarted = true;
    }
    if (this.glView != null)
    {
      restoreAccelerometer(true);
      this.glView.onResume();
      this.glView.requestFocus();
    }
    // Only a change in the system setting triggers a new orientation; turning auto-rotate on
    // outside the action phase allows sensor landscape.
    try
    {
      int autoRotate = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
      if ((this.autoRotateSetting == 1) && (autoRotate != 1))
      {
        this.autoRotateSetting = 0;
        applyScreenOrientation(false);
      }
      else if ((this.autoRotateSetting != 1) && (autoRotate == 1))
      {
        this.autoRotateSetting = 1;
        applyScreenOrientation(!this.isActionPhase);
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * After a pause, this calls onResume directly and returns, skipping the analytics start.
   */
  @Override
  protected void onStart()
  {
    if (isPaused)
    {
      onResume();
      return;
    }
    super.onStart();
    GoogleAnalyticsTracker.activityStart(this);
    GoogleAnalyticsTracker.Init(getApplicationContext());
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    GoogleAnalyticsTracker.activityStop(this);
  }

  /**
   * Sends type 1 for a press, 2 for each pointer on move, and 0 for a release. The touch
   * coordinates are scaled in sendTouchEvent, and the method always returns true.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    int action = event.getAction();
    int maskedAction = action & MotionEvent.ACTION_MASK;
    int pointerCount = event.getPointerCount();
    // pointer index of the event is stored in bits 8-15 of the action
    int pointerIndex = (MotionEvent.ACTION_POINTER_INDEX_MASK & action) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    int pointerId = event.getPointerId(pointerIndex);
    int x = (int)event.getX(pointerIndex);
    int y = (int)event.getY(pointerIndex);
    if (action == MotionEvent.ACTION_MOVE)
    {
      for (int i = 0; i < pointerCount; i++)
        sendTouchEvent(2, (int)event.getX(i), (int)event.getY(i), event.getPointerId(i));
    }
    else if ((action != MotionEvent.ACTION_DOWN) && (maskedAction != MotionEvent.ACTION_POINTER_DOWN))
    {
      if (maskedAction == MotionEvent.ACTION_POINTER_UP)
      {
        sendTouchEvent(0, x, y, pointerId);
      }
      else if (action == MotionEvent.ACTION_UP)
      {
        for (int i = 0; i < pointerCount; i++)
          sendTouchEvent(0, (int)event.getX(i), (int)event.getY(i), event.getPointerId(i));
      }
      else
      {
        // Other actions, such as cancel, send a release at (-2000, -2000) for pointer 0.
        sendTouchEvent(0, -2000, -2000, 0);
      }
    }
    else
    {
      sendTouchEvent(1, x, y, pointerId);
    }
    return true;
  }

  /**
   * Any user interaction re-applies immersive mode and re-registers the listener.
   */
  @Override
  public void onUserInteraction()
  {
    LowProfileListener.makeActivityImmersive(this);
    LowProfileListener.registerListener(this);
  }
}
