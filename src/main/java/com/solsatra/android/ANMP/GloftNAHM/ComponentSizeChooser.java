/*
 * Picks an EGL config by component sizes. The base class lists the configs that match a spec built
 * from the six sizes. chooseMatchingConfig returns the first one that has at least the requested
 * depth and stencil and exactly the requested red, green, blue and alpha, or null if none does.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ComponentSizeChooser extends ConfigChooserBase {
	final GLSurfaceView view;
	/**
	 * One-element out-parameter reused by every getConfigAttrib call.
	 */
	private int[] tempValue = new int[1];
	protected int redSize;
	protected int greenSize;
	protected int blueSize;
	protected int alphaSize;
	protected int depthSize;
	protected int stencilSize;

	public ComponentSizeChooser(GLSurfaceView view, int r,
			int g, int b, int a,
			int depth, int st) {
		super(view, new int[] {
				EGL10.EGL_RED_SIZE, r,
				EGL10.EGL_GREEN_SIZE, g,
				EGL10.EGL_BLUE_SIZE, b,
				EGL10.EGL_ALPHA_SIZE, a,
				EGL10.EGL_DEPTH_SIZE, depth,
				EGL10.EGL_STENCIL_SIZE, st,
				EGL10.EGL_NONE });
		this.view = view;
		this.redSize = r;
		this.greenSize = g;
		this.blueSize = b;
		this.alphaSize = a;
		this.depthSize = depth;
		this.stencilSize = st;
	}

	private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config,
			int attribute, int defaultVal) {
		return egl.eglGetConfigAttrib(display, config, attribute, tempValue) ? tempValue[0] : 0;
	}

	@Override
	public final EGLConfig chooseMatchingConfig(EGL10 egl, EGLDisplay display,
			EGLConfig[] configs) {
		for (EGLConfig config : configs) {
			int d = getConfigAttrib(egl, display, config,
					EGL10.EGL_DEPTH_SIZE, 0);
			int s = getConfigAttrib(egl, display, config,
					EGL10.EGL_STENCIL_SIZE, 0);
			// Depth and stencil are minimums while colour sizes must match exactly. With 8,8,8,0
			// and depth 16 requested, an 8,8,8,8 config with depth 24 is rejected, but an 8,8,8,0
			// config with depth 24 is taken.
			if ((d >= depthSize) && (s >= stencilSize)) {
				int r = getConfigAttrib(egl, display, config,
						EGL10.EGL_RED_SIZE, 0);
				int g = getConfigAttrib(egl, display, config,
						EGL10.EGL_GREEN_SIZE, 0);
				int b = getConfigAttrib(egl, display, config,
						EGL10.EGL_BLUE_SIZE, 0);
				int a = getConfigAttrib(egl, display, config,
						EGL10.EGL_ALPHA_SIZE, 0);
				if ((r == redSize) && (g == greenSize)
						&& (b == blueSize) && (a == alphaSize)) {
					return config;
				}
			}
		}
		return null;
	}
}
