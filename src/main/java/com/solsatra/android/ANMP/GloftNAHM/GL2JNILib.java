/*
 * Static native entry points through which the Java side drives the engine: lifecycle, per-frame
 * stepping, resizing and input forwarding. The one member written in Java posts a toast onto the
 * main activity's UI thread. Native code can therefore raise a toast from any thread.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.widget.Toast;

/**
 * JNI binding to the native game engine (libGloftNAHM). d, e, f and g are the colour, depth,
 * stencil and coverage sizes the engine asks for; InitViewSettings sets them natively.
 */
public class GL2JNILib {
    static int d;
    static int e;
    static int f;
    static int g;
    static Toast toast;

    public static native void init();

    public static native void initGL();

    public static native void InitViewSettings();

    public static native void step();

    public static native void resize(int width, int height);

    public static native void GamePause();

    public static native void GameResume();

    public static native void touchEvent(int type, int x, int y, int id);

    public static native void OnKeyDown(int keyCode);

    public static native void OnKeyUp(int keyCode);

    public static native void accelerometerEvent(float x, float y, float z);

    public static native void gyroscopeEvent(float x, float y, float z);

    public static native boolean isCalibratingGyro();

    public static native int getNumExtraContext();

    public static native void setNumExtraContext(int count);

    public static native void stateChanged(boolean on);

    public static native void setResourcePath(String path);

    public static native void AutoStartOnlineGame(String data);

    public static native String GetPhoneLanguage();

    public static void showToast(String text) {
        // Needs GL2JNIActivity.activity to be set; the text goes to ToastShower, which runs on the
        // UI thread.
        GL2JNIActivity.activity.runOnUiThread(new ToastShower(text));
    }
}
