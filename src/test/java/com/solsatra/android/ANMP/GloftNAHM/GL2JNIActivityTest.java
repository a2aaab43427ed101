/*
 * Exercises GL2JNIActivity under Robolectric, with the game started by Game.launch before each
 * test and closed by Game.close after it. Most checks read EngineLog, which records the native
 * calls the activity makes as text lines. A test clears the log, drives input, lifecycle or
 * broadcasts, and compares what was recorded; journal does the compare and clears the log again.
 * Work the activity posts to the main looper is run through Game.idle before checking. Several
 * fields the tests change, such as GL2JNIView.contextReady and renderScale, are static and set
 * directly.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.solsatra.android.ANMP.GloftNAHM.GLUtils.Encrypter;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.GameVirtualKeyboard;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.ResponseCodes;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.VirtualKeyboard;
import com.solsatra.android.ANMP.GloftNAHM.installer.GameInstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GL2JNIActivityTest {
  GL2JNIActivity game;

  @Before
  public void setUp() throws Exception {
    game = Game.launch();
  }

  @After
  public void tearDown() throws Exception {
    Game.close();
  }

  /**
   * Compares the whole trimmed log with the expected calls joined by newlines. The log is cleared
   * before the assert, so a later journal only sees newer calls. journal() with no arguments
   * asserts that nothing reached the engine.
   */
  static void journal(String... calls) {
    String log = EngineLog.calls();
    EngineLog.clear();
    assertEquals(String.join("\n", calls), log.trim());
  }

  @Test
  public void launchLaysOutTheGameAndStartsTheInstaller() {
    assertTrue(EngineLog.calls().contains("DataSharing.nativeInit()"));
    // The virtual keyboard sits underneath at index 0 with the GL view on top at index 1, and the
    // window must carry FLAG_FULLSCREEN.
    assertEquals(2, GL2JNIActivity.rootLayout.getChildCount());
    assertTrue(GL2JNIActivity.rootLayout.getChildAt(0) instanceof VirtualKeyboard);
    assertSame(game.glView, GL2JNIActivity.rootLayout.getChildAt(1));
    assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // The installer is started for result with request code 100. Result 1 keeps the game running,
    // while result 0 finishes it. A result for request 1001 with code 0 must reach
    // nativeGameAPIComplete.
    ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
    assertEquals(GameInstaller.class.getName(), started.intent.getComponent().getClassName());
    assertEquals(100, started.requestCode);
    shadowOf(game).receiveResult(started.intent, 1, null);
    assertFalse(game.isFinishing());
    shadowOf(game).receiveResult(started.intent, 0, null);
    assertTrue(game.isFinishing());
    game.onActivityResult(1001, 0, null);
    assertTrue(EngineLog.calls().contains("nativeGameAPIComplete()"));
  }

  @Test
  public void secondLaunchLeavesAndTheGameKeepsItsState() {
    // A second instance that is not the task root finishes during setup. Destroying it must leave
    // the first instance's static activity, layout, started flag and paused flag untouched.
    org.robolectric.android.controller.ActivityController<GL2JNIActivity> second = Robolectric.buildActivity(GL2JNIActivity.class);
    shadowOf(second.get()).setIsTaskRoot(false);
    second.setup();
    assertTrue(second.get().isFinishing());
    second.destroy();
    assertSame(game, GL2JNIActivity.activity);
    assertSame(game.glView, GL2JNIActivity.rootLayout.getChildAt(1));
    assertTrue(GL2JNIActivity.isGameStarted);
    assertFalse(GL2JNIActivity.isPaused);
  }

  @Test
  public void firstResumeHidesBarsStartsEngineAndTracksLaunch() throws Exception {
    // The decor view must hold the visibility value the activity sets on resume. The launch hit
    // ends in "&appType=3&check=1&enc=1". The value between its first five characters and the
    // first '&' must decrypt to text beginning "game_ver=1.0.1&hdidfv=".
    assertEquals(5894, game.getWindow().getDecorView().getSystemUiVisibility());
    assertTrue(EngineLog.calls().contains("init()"));
    String launch = Game.hits("check=1").get(0);
    assertTrue(launch.endsWith("&appType=3&check=1&enc=1"));
    String data = launch.substring(5, launch.indexOf('&'));
    assertTrue(Encrypter.decrypt(data).startsWith("game_ver=1.0.1&hdidfv="));
  }

  /**
   * Builds a MotionEvent from x, y pairs, where pointer i gets id i and coordinates xy[2i] and
   * xy[2i+1]. For example, touch(action, 100, 40, 300, 60) has two pointers.
   */
  static MotionEvent touch(int action, float... xy) {
    int n = xy.length / 2;
    MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
    MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
    for (int i = 0; i < n; i++) {
      p[i] = new MotionEvent.PointerProperties();
      p[i].id = i;
      c[i] = new MotionEvent.PointerCoords();
      c[i].x = xy[2 * i];
      c[i].y = xy[2 * i + 1];
    }
    return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void touchesReachTheEngineScaledWithTypeAndPointer() {
    // With renderScale 0.5 every coordinate is halved, so (100, 40) becomes (50, 20). The journal
    // shows type 1 for down, 2 for move and 0 for up. A move gives one call per pointer, while
    // POINTER_DOWN and POINTER_UP send only the pointer in bits 8 and up; for example, pointer 1
    // at (302, 62) goes as (151, 31). Cancel goes out as pointer 0 at (-1000, -1000).
    GL2JNIView.renderScale = 0.5f;
    EngineLog.clear();
    game.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 40));
    game.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 40, 300, 60));
    game.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 102, 42, 302, 62));
    game.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), 102, 42, 302, 62));
    game.onTouchEvent(touch(MotionEvent.ACTION_UP, 104, 44));
    game.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 1, 1));
    journal("touchEvent(1,50,20,0)", "touchEvent(1,150,30,1)", "touchEvent(2,51,21,0)", "touchEvent(2,151,31,1)",
        "touchEvent(0,151,31,1)", "touchEvent(0,52,22,0)", "touchEvent(0,-1000,-1000,0)");
  }

  /**
   * A key-down event carrying the given scan code; press sends the same event to onKeyDown and
   * onKeyUp and expects both to return handled.
   */
  static KeyEvent key(int code, int scan) {
    return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, 0, scan);
  }

  static void press(GL2JNIActivity game, int code, int scan, boolean handled) {
    assertEquals(handled, game.onKeyDown(code, key(code, scan)));
    assertEquals(handled, game.onKeyUp(code, key(code, scan)));
  }

  @Test
  public void keysReachTheEngineOnceGlIsUp() {
    EngineLog.clear();
    press(game, KeyEvent.KEYCODE_A, 0, false);
    journal();
    GL2JNIView.contextReady = true;
    press(game, KeyEvent.KEYCODE_A, 0, false);
    press(game, KeyEvent.KEYCODE_BACK, 0, true);
    press(game, KeyEvent.KEYCODE_BACK, 304, true);
    press(game, KeyEvent.KEYCODE_VOLUME_UP, 0, false);
    journal("OnKeyDown(29)", "OnKeyUp(29)", "OnKeyDown(4)", "OnKeyUp(4)", "OnKeyDown(227)", "OnKeyUp(227)");
    GL2JNIActivity.ShowGLLogo(true);
    assertEquals(0x7f020067, shadowOf(GL2JNIActivity.glLogoView.getBackground()).getCreatedFromResId());
    press(game, KeyEvent.KEYCODE_BACK, 0, false);
    assertTrue(shadowOf(game).isTaskMovedToBack());
    View logo = GL2JNIActivity.glLogoView;
    GL2JNIActivity.ShowGLLogo(false);
    assertEquals(View.GONE, logo.getVisibility());
    journal();
  }

  @Test
  public void keyCodeBranches() {
    // Codes 19 to 22 (the D-pad directions), camera, and back with scan 305 are consumed without
    // reaching the engine. D-pad centre with scan 307 is neither consumed nor logged, menu is both
    // consumed and logged, and power logs only its key-down and is not consumed.
    GL2JNIView.contextReady = true;
    EngineLog.clear();
    for (int code = 19; code <= 22; code++)
      press(game, code, 0, true);
    press(game, KeyEvent.KEYCODE_CAMERA, 0, true);
    press(game, KeyEvent.KEYCODE_BACK, 305, true);
    press(game, KeyEvent.KEYCODE_DPAD_CENTER, 307, false);
    press(game, KeyEvent.KEYCODE_MENU, 0, true);
    press(game, KeyEvent.KEYCODE_POWER, 0, false);
    journal("OnKeyDown(82)", "OnKeyUp(82)", "OnKeyDown(26)");
  }

  @Test
  public void sensorsAreRemappedScaledAndIntegrated() {
    // Input (1, 2, 3) from the accelerometer is scaled by 0.102 per unit. At rotation 0 it is
    // remapped to (-y, -x, -z), giving (-0.204, -0.102, -0.306); at rotation 1 it becomes (-x, y,
    // -z). The first gyro event only sets a timestamp. The second, 0.5 s later, sends (-x, y, z)
    // times 0.5, giving (-0.5, 1.0, 1.5).
    SensorManager sm = game.getSystemService(SensorManager.class);
    Sensor accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), gyro = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    GL2JNIActivity.SetIsActionPhase(true);
    game.setGyroEnabled(true);
    game.updateSensorRate(true, 30);
    EngineLog.clear();
    float[] v = {1, 2, 3};
    shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, v).build(), accel);
    shadowOf(game.display).setRotation(1);
    shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, v).build(), accel);
    shadowOf(game.display).setRotation(0);
    shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, v).setTimestamp(1000000000L).build(), gyro);
    shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, v).setTimestamp(1500000000L).build(), gyro);
    journal("accelerometerEvent(-0.204,-0.102,-0.306)", "accelerometerEvent(-0.102,0.204,-0.306)",
        "gyroscopeEvent(-0.500,1.000,1.500)");
    // While calibrating, nothing is sent. Input (0.5, -0.2, 0.1) is stored in the calibration
    // bounds as the remapped rates (-0.5, -0.2, 0.1), not multiplied by the 0.5 s step.
    EngineLog.calibrate(true);
    shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[] {0.5f, -0.2f, 0.1f}).setTimestamp(2000000000L).build(), gyro);
    journal();
    assertEquals(-0.5f, GL2JNIActivity.calibMinX, 0);
    assertEquals(-0.2f, GL2JNIActivity.calibMinY, 0);
    assertEquals(0.1f, GL2JNIActivity.calibMaxZ, 0);
  }

  @Test
  public void screenOffUserPresentAndHeadset() {
    // Screen off pauses and user present resumes. A headset plug with state 1 sets the headset
    // flag, and the audio-becoming-noisy broadcast clears it.
    game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    Game.idle();
    assertTrue(GL2JNIActivity.isPaused);
    game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
    Game.idle();
    assertFalse(GL2JNIActivity.isPaused);
    game.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
    Game.idle();
    assertTrue(GL2JNIActivity.isHeadsetPlugged);
    game.sendBroadcast(new Intent("android.media.AUDIO_BECOMING_NOISY"));
    Game.idle();
    assertFalse(GL2JNIActivity.isHeadsetPlugged);
  }

  /**
   * Runs posted work first, because the dialogs are built on the main looper, then returns the
   * newest one.
   */
  static AlertDialog shown() {
    Game.idle();
    return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  @Test
  public void dialogsOneAtATimeAndInviteStartsOnlineGame() {
    // Only one dialog shows at a time, so ShowAlertDialog returns false while the invite is up.
    // Accepting the invite starts the online game for room42, and a dialog type of -1 is refused.
    // An open dialog keeps dialogState at 0, and both the negative button and back return it to
    // -1.
    GL2JNIActivity.ShowInviteDialog("Join?", "OK", "No", "room42");
    AlertDialog invite = shown();
    assertFalse(GL2JNIActivity.ShowAlertDialog("Other", "OK", "No", 0));
    invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    Game.idle();
    assertTrue(EngineLog.calls().contains("AutoStartOnlineGame(room42)"));
    assertTrue(GL2JNIActivity.nativeIsOnlineGaming());
    assertFalse(GL2JNIActivity.ShowAlertDialog("None", "OK", "No", -1));
    assertTrue(GL2JNIActivity.ShowAlertDialog("Quit?", "OK", "No", 0));
    shown().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    Game.idle();
    assertEquals(-1, GL2JNIActivity.dialogState);
    GL2JNIActivity.ShowAlertDialog("Quit?", "OK", "No", 0);
    AlertDialog dialog = shown();
    assertEquals(0, GL2JNIActivity.dialogState);
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertFalse(dialog.isShowing());
    assertEquals(-1, GL2JNIActivity.dialogState);
  }

  @Test
  public void keyboardShowsSendsTypedTextAndHides() {
    // Appending one letter sends the whole text, "abcd", to the engine. IME done hides the
    // keyboard. Back while it shows also hides it, and onKeyDown does not consume the key.
    GL2JNIView.contextReady = true;
    VirtualKeyboard kb = VirtualKeyboard.getInstance();
    VirtualKeyboard.ShowKeyboard("abc");
    Game.idle();
    assertTrue(VirtualKeyboard.isKeyboardVisible());
    kb.append("d");
    assertEquals("abcd", VirtualKeyboard.GetVirtualKeyboardText());
    assertTrue(EngineLog.calls().contains("nativeSendKeyboardData(abcd)"));
    kb.onEditorAction(EditorInfo.IME_ACTION_DONE);
    Game.idle();
    assertFalse(VirtualKeyboard.isKeyboardVisible());
    VirtualKeyboard.ShowKeyboard("x");
    Game.idle();
    assertFalse(game.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK, 0)));
    Game.idle();
    assertFalse(VirtualKeyboard.isKeyboardVisible());
  }

  /**
   * setText goes through the keyboard's input rules, so the returned text is what the current
   * config let through.
   */
  static String typed(VirtualKeyboard kb, String text) {
    kb.setText(text);
    return kb.getText().toString();
  }

  @Test
  public void inputConfigAppliesLengthLettersDigitsAndPassword() {
    VirtualKeyboard kb = VirtualKeyboard.getInstance();
    // Length 4 in single mode cuts "ab_1z" to "ab_1", but "a b" is refused whole rather than
    // filtered. Double mode also refuses "12a" whole, keeps "123" and sets a number input type.
    // Password mode takes any text and hides it.
    GameVirtualKeyboard.setInputConfig(false, 4, ResponseCodes.MODE_SINGLE);
    assertEquals("ab_1", typed(kb, "ab_1z"));
    assertEquals("", typed(kb, "a b"));
    GameVirtualKeyboard.setInputConfig(false, 0, ResponseCodes.MODE_DOUBLE);
    assertEquals("", typed(kb, "12a"));
    assertEquals("123", typed(kb, "123"));
    assertEquals(InputType.TYPE_CLASS_NUMBER, kb.getInputType());
    GameVirtualKeyboard.setInputConfig(true, 0, 0);
    assertEquals("a b!", typed(kb, "a b!"));
    assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, kb.getInputType());
    assertTrue(kb.getTransformationMethod() instanceof PasswordTransformationMethod);
  }

  @Test
  public void keepScreenOnAndOpenUrl() {
    // OpenURL is posted to the main looper. Other activities such as the installer were started
    // earlier, so the loop skips ahead to the first VIEW intent.
    GL2JNIActivity.keepScreenOn(true);
    assertTrue(game.glView.getKeepScreenOn());
    GL2JNIActivity.OpenURL("http://example.test/news");
    Game.idle();
    Intent view = shadowOf(game).getNextStartedActivity();
    while (!Intent.ACTION_VIEW.equals(view.getAction()))
      view = shadowOf(game).getNextStartedActivity();
    assertEquals("http://example.test/news", view.getDataString());
  }

  @Test
  public void savedDataAndTheDailyWindow() {
    // getSavedInt falls back to its default, and markFirstRunOnce is true only the first time for
    // each key. isNewDay keeps a time in milliseconds under isNewDay in MySavedData. A time
    // 86390000 ms ago is under a day and gives false, while exactly 86400000 ms ago counts as a
    // new day.
    game.saveInt("coins", 5);
    assertEquals(5, game.getSavedInt("coins", 0));
    assertEquals(7, game.getSavedInt("gems", 7));
    assertTrue(game.markFirstRunOnce("tutorial"));
    assertFalse(game.markFirstRunOnce("tutorial"));
    assertTrue(game.isNewDay());
    assertFalse(game.isNewDay());
    long now = System.currentTimeMillis();
    game.getSharedPreferences("MySavedData", 0).edit().putLong("isNewDay", now - 86390000L).commit();
    assertFalse(game.isNewDay());
    game.getSharedPreferences("MySavedData", 0).edit().putLong("isNewDay", now - 86400000L).commit();
    assertTrue(game.isNewDay());
  }

  @Test
  public void systemBarsHideAgainThreeSecondsAfterShowing() {
    // Showing the bars with visibility 0 schedules them to hide again. At 2900 ms they still show,
    // and by 3000 ms the activity's flags are back.
    View decor = game.getWindow().getDecorView();
    decor.setSystemUiVisibility(0);
    decor.dispatchSystemUiVisibilityChanged(0);
    ShadowLooper looper = shadowOf(game.getMainLooper());
    looper.idleFor(Duration.ofMillis(2900));
    assertEquals(0, decor.getSystemUiVisibility());
    looper.idleFor(Duration.ofMillis(100));
    assertEquals(5894, decor.getSystemUiVisibility());
  }
}
