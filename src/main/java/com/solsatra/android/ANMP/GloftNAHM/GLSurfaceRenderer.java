/*
 * onSurfaceCreated follows each new context, onSurfaceChanged each new surface or size, and
 * onDrawFrame every pass.
 */
package com.solsatra.android.ANMP.GloftNAHM;

/**
 * Callbacks GLSurfaceView makes on its GL thread with the context current.
 */
public interface GLSurfaceRenderer {
	void onSurfaceCreated();

	void onSurfaceChanged(int width, int height);

	void onDrawFrame();
}
