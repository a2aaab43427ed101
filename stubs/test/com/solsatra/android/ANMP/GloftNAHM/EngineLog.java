package com.solsatra.android.ANMP.GloftNAHM;

/**
 * Test-side window into the engine stand-in (stubs/native/GloftNAHM.c): the calls it received,
 * one line each, as it printed them. Loads the same library as GL2JNIActivity.
 */
public final class EngineLog {
  static { System.loadLibrary("GloftNAHM"); }

  private EngineLog() {}

  public static native String calls();

  public static native void clear();

  public static native long steps();

  public static native boolean paused();

  /** Puts the engine into (or out of) gyroscope calibration. */
  public static native void calibrate(boolean on);
}
