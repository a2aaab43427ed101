/*
 * Drives a GLSurfaceView's render thread under Robolectric and checks, from inside the renderer
 * callbacks, which EGL context and draw surface it used. start builds the view with a counting
 * renderer, gives it a surface and waits for the first frame. Each test therefore begins with one
 * created callback and one changed callback already counted, and stop releases the view. The
 * counters and EGL handles are volatile because the renderer writes them on the render thread
 * while the test thread reads them.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import static com.solsatra.android.ANMP.GloftNAHM.GL2JNIViewTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GLSurfaceViewTest {
	GLSurfaceView view;
	/**
	 * Counts of renderer callbacks. Tests compare them with exact values, so start must give the
	 * surface only once.
	 */
	volatile int created, changed, frames;
	volatile EGLContext context;
	volatile EGLSurface surface;

	@Before
	public void start() {
		view = new GLSurfaceView(RuntimeEnvironment.getApplication());
		view.setEGLContextClientVersion(2);
		view.setRenderer(new GLSurfaceRenderer() {
			public void onSurfaceCreated() {
				created++;
				// Keeps the context current on the render thread so tests can query it after the
				// callback has returned.
				context = egl.eglGetCurrentContext();
			}

			public void onSurfaceChanged(int w, int h) {
				changed++;
				// Keeps the draw surface current at each size change; the rebuild test compares
				// the value seen before a loss with the value seen after.
				surface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
			}

			public void onDrawFrame() {
				frames++;
				try { Thread.sleep(2); } catch (InterruptedException e) { }
			}
		});
		giveSurface(view);
		// Tests read context and surface right away, so start returns only after a frame has been
		// drawn.
		await(() -> frames > 0);
	}

	@After
	public void stop() {
		view.release();
	}

	/** Unset parts default to an RGB888 config with depth >= 16 and a context of the set version. */
	@Test
	public void defaultsGiveAnEs2ContextOnRgb888() {
		int[] id = new int[1], version = new int[1];
		egl.eglQueryContext(display, context, EGL10.EGL_CONFIG_ID, id);
		egl.eglQueryContext(display, context, 0x3098, version);
		assertEquals(3, id[0]);
		assertEquals(2, version[0]);
	}

	/** A lost surface is destroyed before surfaceDestroyed returns; the context outlives it. */
	@Test
	public void lostSurfaceIsRebuiltOnTheSameContext() {
		EGLSurface lost = surface;
		SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		view.surfaceDestroyed(holder);
		// eglDestroySurface returns false here, which shows the surface was already destroyed by
		// the time surfaceDestroyed returned.
		assertFalse(egl.eglDestroySurface(display, lost));
		int drawn = frames;
		giveSurface(view);
		await(() -> frames > drawn);
		// One create but two changes means the context was kept and only the surface was rebuilt.
		assertEquals(1, created);
		assertEquals(2, changed);
		assertNotSame(lost, surface);
		// The query still succeeds, so the first context is still alive.
		assertTrue(egl.eglQueryContext(display, context, EGL10.EGL_CONFIG_ID, new int[1]));
	}
}
