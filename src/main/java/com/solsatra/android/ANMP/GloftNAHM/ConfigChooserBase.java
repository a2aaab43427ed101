/*
 * Chooses an EGL config in two steps: eglChooseConfig lists the configs that match configSpec,
 * then a subclass's chooseMatchingConfig picks one from that list. When the view's client version
 * is 2, the constructor adds an ES 2 renderable-type requirement to the spec. A failed query, no
 * matches or no choice each raise IllegalArgumentException.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class ConfigChooserBase implements ConfigChooser {
	final GLSurfaceView view;
	protected int[] configSpec;

	public ConfigChooserBase(GLSurfaceView view, int[] configSpec) {
		this.view = view;

		// Copies everything but the closing EGL_NONE, then appends the renderable-type pair and a
		// new EGL_NONE; a 13-entry spec becomes 15 entries, with the pair at indexes 12 and 13.
		if (view.mEGLContextClientVersion == 2) {
			int len = configSpec.length;
			int[] configSpecWithRBit = new int[len + 2];
			System.arraycopy(configSpec, 0, configSpecWithRBit, 0, len - 1);
			configSpecWithRBit[len - 1] = EGL14.EGL_RENDERABLE_TYPE;
			configSpecWithRBit[len] = EGL14.EGL_OPENGL_ES2_BIT;
			configSpecWithRBit[len + 1] = EGL10.EGL_NONE;
			configSpec = configSpecWithRBit;
		}

		this.configSpec = configSpec;
	}

	private int[] expandConfigSpec(int[] configSpec) {
		if (view.mEGLContextClientVersion == 2) {
			int len = configSpec.length;
			int[] configSpecWithRBit = new int[len + 2];
			System.arraycopy(configSpec, 0, configSpecWithRBit, 0, len - 1);
			configSpecWithRBit[len - 1] = EGL14.EGL_RENDERABLE_TYPE;
			configSpecWithRBit[len] = EGL14.EGL_OPENGL_ES2_BIT;
			configSpecWithRBit[len + 1] = EGL10.EGL_NONE;
			configSpec = configSpecWithRBit;
		}

		return configSpec;
	}

	@Override
	public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] num_config = new int[1];
		// The first call passes no array and only counts the matches.
		if (!egl.eglChooseConfig(display, configSpec, null, 0, num_config)) {
			throw new IllegalArgumentException("eglChooseConfig failed");
		}

		int numConfigs = num_config[0];
		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config)) {
			throw new IllegalArgumentException("eglChooseConfig#2 failed");
		}
		EGLConfig config = chooseMatchingConfig(egl, display, configs);
		if (config == null) {
			throw new IllegalArgumentException("No config chosen");
		}
		return config;
	}

	abstract EGLConfig chooseMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);
}
