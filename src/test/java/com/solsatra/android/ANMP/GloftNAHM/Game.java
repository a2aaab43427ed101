/*
 * Fixture shared by the services and game tests. It runs a small HTTP server on a free local port
 * that records each request's raw query, and puts the server's address in the tracking.url
 * property. Its helpers wait on Tracking.requestLock, so tests read hits only after requests are
 * done. launch calls serve, adds accelerometer and gyroscope sensors and runs the game activity to
 * resumed. close waits, releases and destroys that activity, and resets the static game state.
 * Call serve before anything sends, and close once after it, since close stops the server.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.solsatra.android.ANMP.GloftNAHM.GLUtils.Tracking;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.VirtualKeyboard;
import com.solsatra.android.ANMP.GloftNAHM.installer.GameInstaller;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.android.controller.ActivityController;

/** Shared by the services tests: a tracking server on 127.0.0.1 and the launched game. */
public final class Game {
  /**
   * Raw queries in arrival order. Server threads add to the list while tests iterate over it,
   * hence the copy-on-write list.
   */
  public static final List<String> hits = new CopyOnWriteArrayList<>();
  static HttpServer server;
  public static ActivityController<GL2JNIActivity> controller;

  /** Starts the tracking server (tracking.url) and clears the engine journal. */
  public static void serve() throws Exception {
    hits.clear();
    // Port 0 lets the system pick a free port, which is read back for the property.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Answers 200 with length -1, meaning no body, and closes the exchange.
    server.createContext("/", x -> { hits.add(x.getRequestURI().getRawQuery()); x.sendResponseHeaders(200, -1); x.close(); });
    server.start();
    System.setProperty("tracking.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/track");
    EngineLog.clear();
  }

  public static GL2JNIActivity launch() throws Exception {
    serve();
    SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
    controller = Robolectric.buildActivity(GL2JNIActivity.class).setup();
    // Runs posted UI work, then waits until any tracking request the launch began has taken the
    // lock.
    idle();
    started();
    return controller.get();
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits for a tracking request just started to take the lock (each holds it 250 ms or more). */
  public static void started() throws Exception {
    // Polls up to 100 × 10 ms and returns as soon as the lock is held or has waiters. If no
    // request starts, it gives up after about 1 s.
    for (int i = 0; i < 100 && !Tracking.requestLock.isLocked() && !Tracking.requestLock.hasQueuedThreads(); i++)
      Thread.sleep(10);
  }

  /** Waits (10 s at most) until the tracking requests under way are done. */
  public static void settle() throws Exception {
    // The first sleep gives a request that was just posted time to take the lock. The loop then
    // polls up to 500 × 20 ms for the lock to be free with no waiters.
    Thread.sleep(50);
    for (int i = 0; i < 500 && (Tracking.requestLock.isLocked() || Tracking.requestLock.hasQueuedThreads()); i++)
      Thread.sleep(20);
  }

  public static List<String> hits(String part) throws Exception {
    // Settles first so the count includes requests that were still in flight. The part "" matches
    // every hit.
    settle();
    List<String> found = new CopyOnWriteArrayList<>();
    for (String h : hits)
      if (h.contains(part))
        found.add(h);
    return found;
  }

  public static void close() throws Exception {
    settle();
    if (controller != null) {
      GL2JNIActivity a = controller.get();
      // glView can be null. When it isn't, it is released before destroy.
      if (a.glView != null)
        a.glView.release();
      GameInstaller.sbStarted = false;
      controller.destroy();
      controller = null;
    }
    // These statics outlive each test, so each is reset to its starting value for the next one.
    GL2JNIActivity.isGameStarted = false;
    GL2JNIActivity.dialogState = -1;
    GL2JNIView.contextReady = false;
    GL2JNIView.renderScale = 1;
    EngineLog.calibrate(false);
    VirtualKeyboard.forceSingleLine = true;
    Tracking.clearFlags();
    server.stop(0);
  }
}
