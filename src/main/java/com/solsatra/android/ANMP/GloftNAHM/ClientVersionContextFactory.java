/*
 * Creates and destroys plain EGL contexts for a GLSurfaceView, asking for the view's client
 * version when one is set.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

final class ClientVersionContextFactory implements EGLContextFactory {
	final GLSurfaceView view;
	private int clientVersion;

	ClientVersionContextFactory(GLSurfaceView glView) {
		this.view = glView;
		clientVersion = EGL14.EGL_CONTEXT_CLIENT_VERSION;
	}

	@Override
	public final EGLContext createContext(EGL10 egl, EGLDisplay display,
			EGLConfig config) {
		// clientVersion holds the EGL_CONTEXT_CLIENT_VERSION key and is paired with the view's
		// version; when that version is 0, no list is passed and EGL's default applies.
		int[] attrib_list = {
				clientVersion,
				view.mEGLContextClientVersion,
				EGL10.EGL_NONE
		};

		return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
			view.mEGLContextClientVersion != 0 ? attrib_list : null);
	}

	@Override
	public final void destroyContext(EGL10 egl, EGLDisplay display,
			EGLContext context) {
		egl.eglDestroyContext(display, context);
	}
}
