/*
 * Runs GL2JNIView's render thread against the EGL10 object that EGLContext.getEGL returns, and
 * checks what the engine was told and which contexts and surfaces exist. The loop runs on its own
 * thread and posts some work back to the main looper. So tests hand over a surface with
 * giveSurface, then poll with await, which idles that looper while waiting. EngineLog.steps counts
 * loop passes, so run can wait for at least three passes after the surface appears. The config
 * chooser and context factory are also driven directly, against drivers built from given config
 * tables.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GL2JNIViewTest {
	static final EGL10 egl = (EGL10) EGLContext.getEGL();
	static final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
	ActivityController<GL2JNIActivity> controller;
	GL2JNIView view;

	/** Waits up to 3 s for done, running what other threads post to the main looper. */
	static void await(BooleanSupplier done) {
		// Polls every 5 ms. Without idling the main looper, work the render thread posts there
		// would never run, and a condition waiting on it would time out.
		long end = System.currentTimeMillis() + 3000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(5); } catch (InterruptedException e) { }
		}
	}

	/** Hands a surface to the view's callbacks as Android's window manager would. */
	static void giveSurface(GLSurfaceView view) {
		// Every registered callback gets surfaceCreated before the single surfaceChanged of 1080
		// by 1920, the order a real surface follows.
		FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
		holder.emitSurfaceChanged(4, 1080, 1920);
	}

	static int count(String call) {
		// Counts whole lines that start with call, so a call made twice is caught where contains
		// would pass.
		return (int) java.util.Arrays.stream(EngineLog.calls().split("\n")).filter(l -> l.startsWith(call)).count();
	}

	@Before
	public void start() {
		EngineLog.clear();
		controller = Robolectric.buildActivity(GL2JNIActivity.class).setup();
		view = controller.get().glView;
	}

	@After
	public void stop() {
		view.release();
	}

	void run() {
		// steps + 2 means at least three loop passes after the surface arrived, enough for setup
		// and a frame.
		long steps = EngineLog.steps();
		giveSurface(view);
		await(() -> EngineLog.steps() > steps + 2);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xhdpi")
	public void wideScreenRendersScaledDown() {
		// A 1280 by 800 dp xhdpi screen renders at 0.75 of full size.
		assertEquals(0.75f, GL2JNIView.renderScale, 0);
	}

	@Test
	public void surfaceStartsTheEngine() {
		run();
		assertTrue(GL2JNIView.contextReady);
		// initGL must come directly before InitViewSettings.
		assertTrue(EngineLog.calls().contains("initGL()\nInitViewSettings()"));
		assertArrayEquals(new int[] {24, 24, 8, 0}, new int[] {GL2JNILib.d, GL2JNILib.e, GL2JNILib.f, GL2JNILib.g});
		int[] id = new int[1], version = new int[1];
		// The main context uses config 3 and context 1 was made with version 2. There is one
		// context per extra plus the main one, and the main surface is entry 0 of eglSurfaces. The
		// surface is 1080 wide and 1920 high, yet a single resize(1920,1080) is expected.
		egl.eglQueryContext(display, view.eglContexts[0], EGL10.EGL_CONFIG_ID, id);
		egl.eglQueryContext(display, view.eglContexts[1], 0x3098, version);
		assertEquals(3, id[0]); // 8/8/8/0, depth 24, stencil 8
		assertEquals(2, version[0]);
		assertEquals(1 + GL2JNILib.getNumExtraContext(), view.eglContexts.length);
		assertNotNull(view.eglSurface);
		assertSame(view.eglSurface, view.eglSurfaces[0]);
		assertEquals(1, count("nativeInit()"));
		assertEquals(1, count("resize(1920,1080)"));
	}

	@Test
	public void pauseAndResumeKeepTheContext() {
		// Pausing calls GamePause once and leaves the loop paused. Resuming waits for the loop to
		// step again. nativeInit still counted once and the same contexts array object show the
		// contexts were kept, not recreated.
		run();
		EGLContext[] contexts = view.eglContexts;
		controller.pause();
		assertEquals(1, count("GamePause()"));
		assertTrue(EngineLog.paused());
		long steps = EngineLog.steps();
		controller.resume();
		await(() -> !GL2JNIView.paused && EngineLog.steps() > steps);
		assertEquals(1, count("GameResume()"));
		assertEquals(1, count("nativeInit()"));
		assertSame(contexts, view.eglContexts);
	}

	@Test
	public void logoShowsOnFrameTwoAndHidesOnFrameFive() {
		// onDrawFrame is driven by hand from logoFrames 0. The logo shows on frames two to four
		// and is gone on the fifth. Its view is attached once the posted work runs, and afterwards
		// the view is dropped and isGlLogoEnabled is cleared.
		GL2JNIActivity.isGlLogoEnabled = true;
		GL2JNIView.logoFrames = 0;
		GL2JNIView$Renderer renderer = new GL2JNIView$Renderer();
		boolean[] showing = new boolean[5];
		for (int frame = 0; frame < 5; frame++) {
			renderer.onDrawFrame();
			showing[frame] = GL2JNIActivity.isGlLogoShowing;
			if (frame == 1) {
				shadowOf(Looper.getMainLooper()).idle();
				assertNotNull(GL2JNIActivity.glLogoView.getParent());
			}
		}
		assertArrayEquals(new boolean[] {false, true, true, true, false}, showing);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(GL2JNIActivity.glLogoView);
		assertFalse(GL2JNIActivity.isGlLogoEnabled);
	}

	@Test
	public void engineShowsTheLogoOnceWhileTheLoopRuns() throws Exception {
		// ShowGLLogo is called from another thread, as the engine would call it, while the real
		// loop runs. Once the logo is gone, the content view must hold exactly one ImageView.
		GL2JNIActivity.isGlLogoEnabled = false;
		run();
		GL2JNIView.logoFrames = 0;
		Thread engine = new Thread(() -> GL2JNIActivity.ShowGLLogo(true));
		engine.start();
		engine.join(3000);
		await(() -> GL2JNIActivity.glLogoView == null && !GL2JNIActivity.isGlLogoShowing);
		android.view.ViewGroup content = controller.get().findViewById(android.R.id.content);
		int logos = 0;
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof android.widget.ImageView) logos++;
		assertEquals(1, logos);
	}

	@Test
	public void extraContextBindsToTheCallingThread() throws Exception {
		// With no surface yet there is no extra context to bind. Afterwards a thread makes context
		// 1 current for itself, and -1 unbinds it, leaving EGL_NO_CONTEXT on that thread.
		assertFalse(view.setCurrentContext2(1));
		run();
		Object[] seen = new Object[3];
		Thread engine = new Thread(() -> {
			seen[0] = view.setCurrentContext2(1);
			seen[1] = egl.eglGetCurrentContext();
			view.setCurrentContext2(-1);
			seen[2] = egl.eglGetCurrentContext();
		});
		engine.start();
		engine.join(3000);
		assertArrayEquals(new Object[] {true, view.eglContexts[1], EGL10.EGL_NO_CONTEXT}, seen);
	}

	@Test
	public void engineToastReplacesTheLastOne() throws Exception {
		// The second toast comes from another thread and is posted to the main looper. It must
		// replace the first one, which is held in GL2JNILib.toast and must be cancelled.
		GL2JNILib.showToast("first");
		android.widget.Toast first = GL2JNILib.toast;
		Thread engine = new Thread(() -> GL2JNILib.showToast("second"));
		engine.start();
		engine.join(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("second", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(first).isCancelled());
	}

	@Test
	public void restartReleasesTheView() {
		// Copies are taken first because the restart sets the view's contexts array to null.
		// Destroying any of the old contexts or surfaces must then fail, showing the view already
		// destroyed them, and stateChanged(false) must be logged once.
		run();
		EGLContext[] contexts = view.eglContexts;
		EGLSurface[] surfaces = view.eglSurfaces.clone();
		controller.get().restartOnUiThread();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(controller.get().glView);
		assertEquals(1, count("stateChanged(false)"));
		assertNull(view.eglContexts);
		egl.eglInitialize(display, null);
		for (int i = 0; i < contexts.length; i++) {
			assertFalse(egl.eglDestroyContext(display, contexts[i]));
			assertFalse(egl.eglDestroySurface(display, surfaces[i]));
		}
	}

	/** The chosen config's id; the chooser runs on a thread of its own, so that a chooser that never ends fails. */
	static int chosenId(EGL10 driver) throws Exception {
		javax.microedition.khronos.egl.EGLDisplay d = driver.eglGetDisplay(null);
		driver.eglInitialize(d, null);
		int[] id = new int[1];
		FutureTask<EGLConfig> choice = new FutureTask<>(() -> new GL2JNIView$ConfigChooser().chooseConfig(driver, d));
		Thread chooser = new Thread(choice);
		chooser.setDaemon(true);
		chooser.start();
		// The daemon flag lets the JVM exit even if the chooser never returns.
		driver.eglGetConfigAttrib(d, choice.get(30, TimeUnit.SECONDS), EGL10.EGL_CONFIG_ID, id);
		return id[0];
	}

	/** The engine asks for RGB888, depth 24, stencil 8: without them depth and stencil come down; without RGB565 too, any colour does. */
	@Test
	public void depthAndStencilAreLoweredToWhatExists() throws Exception {
		// The expected ids match the rows' order from 1. In the first table row 3 wins: RGB888
		// with depth 16 and stencil 4 beats row 1, which has no stencil, and row 2, which is
		// RGB565. The second table has only 8-bit alpha configs, so colour is not compared and row
		// 2 wins on depth 24.
		assertEquals(3, chosenId(driver(new int[][] {
				{8, 8, 8, 0, 16, 0, 5, 0, 0}, {5, 6, 5, 0, 16, 4, 5, 0, 0}, {8, 8, 8, 0, 16, 4, 5, 0, 0}}, "", 8)));
		assertEquals(2, chosenId(driver(new int[][] {{8, 8, 8, 8, 16, 8, 5, 0, 0}, {8, 8, 8, 8, 24, 8, 5, 0, 0}}, "", 8)));
	}

	/** Coverage (buffers x samples) closest to the engine's 0 wins, when the driver offers it. */
	@Test
	public void coverageClosestToTheTargetWins() throws Exception {
		// Coverage is 1x4 = 4 for row 1, 1x2 = 2 for row 2 and 2x4 = 8 for row 3. With the
		// coverage extension row 2, nearest to 0, wins. Without the extension coverage is not
		// compared and row 1 is taken.
		int[][] configs = {{8, 8, 8, 0, 24, 8, 5, 1, 4}, {8, 8, 8, 0, 24, 8, 5, 1, 2}, {8, 8, 8, 0, 24, 8, 5, 2, 4}};
		assertEquals(2, chosenId(driver(configs, "EGL_NV_coverage_sample", 8)));
		assertEquals(1, chosenId(driver(configs, "", 8)));
	}

	/** A driver with the given configs, extensions and room for maxContexts contexts. */
	static EGL10 driver(int[][] configs, String extensions, int maxContexts) throws Exception {
		// The class EGLContext.getEGL() comes from: the sandbox itself would take android-all's.
		return (EGL10) egl.getClass().getConstructor(int[][].class, String.class, int.class)
				.newInstance(configs, extensions, maxContexts);
	}

	/** Extras the driver can't create are dropped and the engine is told the count that works. */
	@Test
	public void failedExtraContextsAreDropped() throws Exception {
		// The driver has room for three contexts, the main one and two extras, while the engine
		// asks for three extras. The factory keeps the two that work and tells the engine
		// setNumExtraContext(2). It creates a surface up to entry 2 and leaves no context current.
		// The finally block restores the single extra the other tests use.
		EGL10 driver = driver(new int[][] {{8, 8, 8, 0, 24, 8, 5, 0, 0}}, "", 3);
		EGLDisplay d = driver.eglGetDisplay(null);
		driver.eglInitialize(d, null);
		GL2JNILib.setNumExtraContext(3);
		try {
			EGLContext main = new ClientContextFactory(view).createContext(driver, d,
					new GL2JNIView$ConfigChooser().chooseConfig(driver, d));
			assertEquals(3, view.eglContexts.length);
			assertSame(main, view.eglContexts[0]);
			assertNotNull(view.eglSurfaces[2]);
			assertEquals(1, count("setNumExtraContext(2)"));
			assertEquals(EGL10.EGL_NO_CONTEXT, driver.eglGetCurrentContext());
		} finally {
			GL2JNILib.setNumExtraContext(1);
		}
	}
}
