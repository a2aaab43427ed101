/*
 * Creates and destroys a GL2JNIView's window surface. It mirrors the surface into the view's
 * eglSurface field and into slot 0 of the view's surface array, which the context factory reads
 * when it builds that array.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class WindowSurfaceFactory implements EGLWindowSurfaceFactory {
	final GL2JNIView view;

	WindowSurfaceFactory(GL2JNIView gl2JNIView) {
		this.view = gl2JNIView;
	}

	@Override
	public final EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
			EGLConfig config, Object nativeWindow) {
		EGLSurface ret = null;
		GL2JNIView.checkEglError("Before create window", egl);
		// An IllegalArgumentException yields a null surface, which is still stored on the view.
		try {
			ret = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
		} catch (IllegalArgumentException e) {
			ret = null;
		}
		GL2JNIView.checkEglError("After create window", egl);

		view.eglSurface = ret;

		// The array exists only between context creation and destruction, so it may be null here.
		if (view.eglSurfaces != null) {
			view.eglSurfaces[0] = ret;
		}

		return ret;
	}

	@Override
	public final void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
		view.eglSurface = null;

		if (view.eglSurfaces != null) {
			view.eglSurfaces[0] = null;
		}
	}
}
