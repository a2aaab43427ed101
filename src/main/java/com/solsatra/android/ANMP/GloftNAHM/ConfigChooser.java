/*
 * Declares the single method that picks an EGL config for a display.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public interface ConfigChooser {
	EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
