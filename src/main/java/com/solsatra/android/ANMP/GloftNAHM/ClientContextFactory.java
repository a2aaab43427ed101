/*
 * Creates the main EGL context for a GL2JNIView, plus extra contexts that share its objects and
 * are each bound to a pbuffer surface, and tears them down again. Slot 0 of the view's context and
 * surface arrays holds the main context and window surface. createContext asks native code how
 * many extras it wants and picks a pbuffer config like the main one. Each extra is tested by
 * making it current, and the arrays and the native count shrink when fewer succeed.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class ClientContextFactory implements EGLContextFactory {
	final GL2JNIView view;

	ClientContextFactory(GL2JNIView glView) {
		this.view = glView;
	}

	@Override
	public final EGLContext createContext(EGL10 egl, EGLDisplay eglDisplay,
			EGLConfig eglConfig) {
		GL2JNIView.checkEglError("Before eglCreateContext", egl);
		// The view's client-version attribute is set to 2, and the same list is reused for every
		// extra context.
		int[] attrib_list = {
				GL2JNIView.eglContextClientVersion,
				2,
				EGL10.EGL_NONE
		};

		EGLContext ret = egl.eglCreateContext(eglDisplay, eglConfig,
				EGL10.EGL_NO_CONTEXT, attrib_list);

		view.eglDisplay = eglDisplay;
		view.egl = egl;

		int numExtra = GL2JNILib.getNumExtraContext();
		// Extras are only set up when checkEglError passes and ret is non-null; otherwise ret is
		// returned and the arrays are left as they were.
		if (GL2JNIView.checkEglError("After eglCreateContext", egl) && ret != null) {
			view.eglContexts = new EGLContext[1 + numExtra];
			view.eglSurfaces = new EGLSurface[1 + numExtra];
			view.eglContexts[0] = ret;
			view.eglSurfaces[0] = view.eglSurface;

			int[] num_config = new int[1];
			// The zero entries are filled from the main config; the non-zero pbuffer bit ends the
			// run of zeros and stops the fill loop.
			int[] demandAttribute = {
				EGL10.EGL_ALPHA_SIZE, 0,
				EGL10.EGL_RED_SIZE, 0,
				EGL10.EGL_GREEN_SIZE, 0,
				EGL10.EGL_BLUE_SIZE, 0,
				EGL10.EGL_DEPTH_SIZE, 0,
				EGL10.EGL_STENCIL_SIZE, 0,
				EGL14.EGL_RENDERABLE_TYPE, 0,
				EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
				EGL10.EGL_NONE
			};

			// Fill the zero entries with the values of the main config
			int att_index = 1;
			// Fills the odd indexes 1 to 13 and stops at index 15, which holds EGL_PBUFFER_BIT, so
			// att_index ends at 15.
			for (; demandAttribute[att_index] == 0; att_index += 2) {
				int[] attValue = new int[1];
				egl.eglGetConfigAttrib(eglDisplay, eglConfig, demandAttribute[att_index - 1], attValue);
				demandAttribute[att_index] = attValue[0];
			}

			// The first call passes no array and only counts the matches.
			egl.eglChooseConfig(eglDisplay, demandAttribute, null, 0, num_config);
			EGLConfig configPbuffer = null;

			if (GL2JNIView.checkEglError("After count config for extra", egl) && num_config[0] > 0) {
				EGLConfig[] config_from_egl = new EGLConfig[num_config[0]];
				egl.eglChooseConfig(eglDisplay, demandAttribute, config_from_egl, config_from_egl.length, num_config);
				if (!GL2JNIView.checkEglError("After choose config for extra", egl) || num_config[0] != config_from_egl.length) {
					throw new RuntimeException("something is terribly wrong");
				}

				// Sizes must match exactly, the renderable type must share a bit
				for (int i = 0; i < config_from_egl.length; ++i) {
					boolean match = true;
					// With att_index at 15, j runs from 1 to 11, so alpha, red, green, blue, depth
					// and stencil must equal the main config's values.
					for (int j = 1; j < att_index - 2; j += 2) {
						int[] attValue = new int[1];
						egl.eglGetConfigAttrib(eglDisplay, config_from_egl[i], demandAttribute[j - 1], attValue);

						if (attValue[0] != demandAttribute[j]) {
							match = false;
							break;
						}
					}

					if (match) {
						int[] attValue = new int[1];
						// Indexes 12 and 13 hold the renderable-type key and the main config's
						// value; a candidate passes when it shares at least one bit.
						egl.eglGetConfigAttrib(eglDisplay, config_from_egl[i], demandAttribute[att_index - 3], attValue);
						if ((demandAttribute[att_index - 2] & attValue[0]) != 0) {
							configPbuffer = config_from_egl[i];
							break;
						}
					}
				}

				if (configPbuffer == null) {
					numExtra = 0;
				}
			} else {
				numExtra = 0;
			}

			// Each failed attempt lowers the number of extra contexts
			int i = 0;
			// i counts successes and numExtra drops by one on each failure, so the loop ends when
			// they meet; asking for 3 with one failure fills slots 1 and 2.
			while (i < numExtra) {
				boolean failed = true;
				EGLSurface surface = null;
				EGLContext context = null;

				surface = egl.eglCreatePbufferSurface(eglDisplay, configPbuffer, GL2JNIView.pbufferAttribs);
				if (GL2JNIView.checkEglError("After eglCreatePbufferSurface for extra " + i, egl) && surface != null && surface != EGL10.EGL_NO_SURFACE) {
					// The extra context shares objects with ret and uses the main config, while
					// its surface uses the pbuffer config.
					context = egl.eglCreateContext(eglDisplay, eglConfig, ret, attrib_list);
					if (GL2JNIView.checkEglError("After eglCreateContext extra " + i, egl) && context != null && context != EGL10.EGL_NO_CONTEXT) {
						boolean success = view.egl.eglMakeCurrent(view.eglDisplay, surface, surface, context);
						if (GL2JNIView.checkEglError("After try eglMakeCurrent for extra " + i, egl) && success) {
							// i goes up first, so successes fill slot 1 upward and slot 0 keeps
							// the main context.
							++i;
							view.eglContexts[i] = context;
							view.eglSurfaces[i] = surface;
							failed = false;
						}
					}
				}

				if (failed) {
					if (surface != null) {
						egl.eglDestroySurface(eglDisplay, surface);
					}

					if (context != null) {
						egl.eglDestroyContext(eglDisplay, context);
					}

					--numExtra;
				}
			}

			if (numExtra != view.eglContexts.length - 1) {
				EGLContext[] newEglContexts = new EGLContext[1 + numExtra];
				EGLSurface[] newEglSurfaces = new EGLSurface[1 + numExtra];
				System.arraycopy(view.eglContexts, 0, newEglContexts, 0, 1 + numExtra);
				System.arraycopy(view.eglSurfaces, 0, newEglSurfaces, 0, 1 + numExtra);
				view.eglContexts = newEglContexts;
				view.eglSurfaces = newEglSurfaces;
				GL2JNILib.setNumExtraContext(numExtra);
			}

			// Unbinds everything so that no extra context stays current on this thread.
			view.egl.eglMakeCurrent(view.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		}

		return ret;
	}

	@Override
	public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		GL2JNILib.stateChanged(false);

		// Extras start at index 1; the main context is destroyed from the argument and its window
		// surface is left alone.
		for (int i = 1; i < view.eglContexts.length; ++i) {
			egl.eglDestroyContext(display, view.eglContexts[i]);
			egl.eglDestroySurface(display, view.eglSurfaces[i]);
		}

		egl.eglDestroyContext(display, context);
		view.eglContexts = null;
		view.eglSurfaces = null;
		view.eglDisplay = null;
		view.egl = null;
	}
}
