/*
 * Pluggable window surface creation used on GLSurfaceView's GL thread; returning null or
 * EGL_NO_SURFACE stops drawing until the surface next changes.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates and destroys the EGL window surface for the view's native window.
 */
public interface EGLWindowSurfaceFactory {
	EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow);

	void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
