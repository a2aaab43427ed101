/*
 * Run through main, JUnitCore runs the single play test, prints the trace of any failure and exits
 * 0 or 1. play launches the game, finishes the installer round trip the game asks for, and gives
 * every surface callback 1920×1080. It then loops: read a line, act on it, settle. Only settle
 * reports the screen, and it prints a summary only when it differs from the last one. engine finds
 * a class under target/classes by simple name and runs a matching static method on its own thread
 * while the main looper is pumped.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.VirtualKeyboard;
import com.solsatra.android.ANMP.GloftNAHM.installer.GameInstaller;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Starts the game under Robolectric, as Android would: the launcher activity, the installer it
 * asks for, the GL surface in a landscape size. Then each line of standard input is one thing a
 * player does, dispatched through the activity as a real event, or a call the engine makes into the
 * game. The engine stand-in prints what it receives; this prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Play {
  public static void main(String[] args) {
    Result r = new JUnitCore().run(Play.class);
    for (Failure f : r.getFailures()) System.out.println(f.getTrace());
    System.exit(r.wasSuccessful() ? 0 : 1);
  }

  private ActivityController<GL2JNIActivity> game;
  /**
   * The last summary printed. It starts empty, so the first settle always prints.
   */
  private String shown = "";

  @Test
  public void play() throws Exception {
    SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
    game = Robolectric.buildActivity(GL2JNIActivity.class).setup();
    GL2JNIActivity a = game.get();
    GL2JNIActivity.SetIsActionPhase(true); // as the engine does when its game steers by tilt
    a.setGyroEnabled(true);
    // The launcher starts the installer for a result. The installer is built from that intent, and
    // its result code is handed back to the game.
    Intent install = shadowOf(a).getNextStartedActivityForResult().intent;
    ActivityController<GameInstaller> installer = Robolectric.buildActivity(GameInstaller.class, install).setup();
    shadowOf(a).receiveResult(install, shadowOf(installer.get()).getResultCode(), null);
    // Each registered callback gets created and then changed, with format 4 at 1920×1080 on the
    // view's own holder.
    for (SurfaceHolder.Callback c : shadowOf(a.glView).getFakeSurfaceHolder().getCallbacks()) {
      c.surfaceCreated(a.glView.getHolder());
      c.surfaceChanged(a.glView.getHolder(), 4, 1920, 1080);
    }
    settle();
    System.out.println("Ready. touch down|move|up X Y, key CODE, back, tilt X Y Z, type TEXT, pause, resume,"
        + " engine CLASS.METHOD ARG|ARG|..., dialog ok|cancel");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    // Each line is split into the action word and the rest. A failing action prints "?" with the
    // line and its message, and the loop goes on. The loop ends at end of input or once the
    // activity is finishing, and then the GL view is released.
    for (String line; (line = in.readLine()) != null; ) {
      try {
        act(a, line.trim().split("\\s+", 2));
      } catch (Exception e) {
        System.out.println("? " + line + " (" + e.getMessage() + ")");
      }
      settle();
      if (a.isFinishing()) {
        System.out.println("screen: the game has finished");
        break;
      }
    }
    a.glView.release();
  }

  private void act(GL2JNIActivity a, String[] w) throws Exception {
    String rest = w.length > 1 ? w[1] : "";
    switch (w[0]) {
      case "touch": {
        String[] t = rest.split("\\s+");
        // down, move and up map to actions, any other word gives -1, and the line must have
        // exactly three words.
        int action = t[0].equals("down") ? MotionEvent.ACTION_DOWN
            : t[0].equals("move") ? MotionEvent.ACTION_MOVE
            : t[0].equals("up") ? MotionEvent.ACTION_UP : -1;
        if (action < 0 || t.length != 3) throw new IllegalArgumentException("touch down|move|up X Y");
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(t[1]), Float.parseFloat(t[2]), 0));
        break;
      }
      case "key": {
        // A non-number throws NumberFormatException, which play reports.
        int code = Integer.parseInt(rest);
        // A key is a down followed by an up of the same code, dispatched through the activity so
        // its handlers run.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        break;
      }
      case "back":
        a.onBackPressed();
        break;
      case "tilt": {
        String[] t = rest.split("\\s+");
        if (t.length != 3) throw new IllegalArgumentException("tilt X Y Z");
        SensorManager sm = (SensorManager) a.getSystemService("sensor");
        // One accelerometer reading with the three values, timestamped now, sent to every
        // registered listener.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setTimestamp(SystemClock.elapsedRealtimeNanos())
            .setValues(new float[] {Float.parseFloat(t[0]), Float.parseFloat(t[1]), Float.parseFloat(t[2])}).build());
        break;
      }
      case "type":
        // Text is appended as one string, and only while the virtual keyboard is showing.
        if (!VirtualKeyboard.keyboardVisible) throw new IllegalStateException("the keyboard is not showing");
        VirtualKeyboard.getInstance().append(rest);
        break;
      case "engine":
        engine(rest);
        break;
      case "dialog": {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The button constants are nonzero, so 0 marks any word other than ok or cancel.
        int which = rest.equals("ok") ? AlertDialog.BUTTON_POSITIVE : rest.equals("cancel") ? AlertDialog.BUTTON_NEGATIVE : 0;
        if (which == 0) throw new IllegalArgumentException("dialog ok|cancel");
        // The latest dialog must be showing, with that button present and visible.
        if (d == null || !d.isShowing() || d.getButton(which) == null || d.getButton(which).getVisibility() != View.VISIBLE)
          throw new IllegalStateException("no dialog with that button is showing");
        d.getButton(which).performClick();
        break;
      }
      case "pause":
        // The controller runs the lifecycle callbacks in order.
        game.pause();
        break;
      case "resume":
        game.resume();
        break;
      default:
        throw new IllegalArgumentException("unknown action");
    }
  }

  /**
   * Calls a public static method of the game's classes (com.solsatra...) by simple class name, on a
   * thread of its own as the engine's thread would, with the '|'-separated arguments converted to
   * its parameter types; prints what it returns.
   */
  private void engine(String call) throws Exception {
    // For "engine Foo.bar 3|x", w[0] is "Foo.bar" and the arguments are "3" and "x". The class
    // part is everything before the last dot.
    String[] w = call.split("\\s+", 2);
    int dot = w[0].lastIndexOf('.');
    if (dot < 0) throw new IllegalArgumentException("engine CLASS.METHOD ARG|ARG|...");
    // The leading separator makes "Foo" match Foo.class but not MyFoo.class.
    String file = File.separator + w[0].substring(0, dot) + ".class";
    Path classes = Paths.get("target", "classes");
    Class<?> c;
    try (Stream<Path> all = Files.walk(classes.resolve(Paths.get("com", "solsatra")))) {
      String name = classes.relativize(all.filter(f -> f.toString().endsWith(file)).findFirst()
          .orElseThrow(() -> new IllegalArgumentException("no game class " + w[0].substring(0, dot)))).toString();
      // The first match wins. Its relative path, such as com/solsatra/x/Foo.class, loses the 6
      // characters of ".class" and gets dots for separators, giving com.solsatra.x.Foo.
      c = Class.forName(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'));
    }
    // A limit of -1 keeps trailing empty strings, so "a|" gives two arguments; with no argument
    // part there are none.
    String[] args = w.length > 1 ? w[1].split("\\|", -1) : new String[0];
    // getMethods lists public methods only. The first one whose name, static-ness, count and
    // conversions all fit is called, and the others are skipped.
    for (Method m : c.getMethods()) {
      Object[] values = values(m, w[0].substring(dot + 1), args);
      if (values == null) continue;
      Object[] result = new Object[1];
      Throwable[] thrown = new Throwable[1];
      // The call runs on a new thread while the main looper is idled every 10 ms, so anything it
      // posts to the UI thread runs while it waits.
      Thread engine = new Thread(() -> {
        try {
          result[0] = m.invoke(null, values);
        } catch (InvocationTargetException e) {
          thrown[0] = e.getCause();
        } catch (IllegalAccessException e) {
          thrown[0] = e;
        }
      });
      engine.start();
      while (engine.isAlive()) {
        shadowOf(Looper.getMainLooper()).idle();
        engine.join(10);
      }
      // The target's own exception is reported, and a void method prints nothing.
      if (thrown[0] != null) throw new IllegalStateException(thrown[0].toString());
      if (m.getReturnType() != void.class) System.out.println("returned " + result[0]);
      return;
    }
    throw new IllegalArgumentException("no public static " + w[0] + " taking " + args.length + " such arguments");
  }

  /** The arguments as m's parameter types (String, int, long, float, boolean); null if m is not that method or they don't convert. */
  private static Object[] values(Method m, String name, String[] args) {
    // The name must match, the method must be static, and its parameter count must equal the
    // number of arguments.
    if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != args.length) return null;
    Object[] v = new Object[args.length];
    try {
      for (int i = 0; i < args.length; i++) {
        Class<?> t = m.getParameterTypes()[i];
        String s = args[i];
        // Each parameter type picks its parser, and boolean takes only "true" or "false". Any
        // other type gives null, which rejects the method. "3" for int gives 3, while "x" for int
        // throws and rejects it too.
        v[i] = t == String.class ? s : t == int.class ? (Object) Integer.parseInt(s) : t == long.class ? (Object) Long.parseLong(s)
            : t == float.class ? (Object) Float.parseFloat(s) : t == boolean.class && s.matches("true|false") ? (Object) Boolean.valueOf(s) : null;
        if (v[i] == null) return null;
      }
    } catch (NumberFormatException e) {
      return null;
    }
    return v;
  }

  /** Lets the render loop and the UI thread run, then prints what the screen shows if it changed. */
  private void settle() throws InterruptedException {
    // The sleep gives the render loop time to run before queued UI work is idled.
    Thread.sleep(100);
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    // The summary covers the showing dialog's message, the latest toast, whether the logo is
    // visible, and whether the keyboard is up.
    String now = "dialog=" + (d != null && d.isShowing() ? shadowOf(d).getMessage() : "none")
        + " toast=" + ShadowToast.getTextOfLatestToast()
        + " logo=" + (GL2JNIActivity.glLogoView != null && GL2JNIActivity.glLogoView.getVisibility() == View.VISIBLE)
        + " keyboard=" + VirtualKeyboard.keyboardVisible;
    if (!now.equals(shown)) System.out.println("screen: " + (shown = now));
    // Drains every activity start queued on the application, printing its class name, or its
    // action and data.
    for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
      System.out.println("screen: started " + (i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getDataString()));
  }
}
