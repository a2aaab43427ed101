/*
 * The UI thread's callbacks set the wanted state under the view's monitor and notify. glLoop acts
 * on that state, tearing down the surface, the context or everything, then reports whether it is
 * idle and whether a surface is live. onPause and surfaceDestroyed block until those reports
 * match, so the UI thread never returns while a surface being taken away is still drawn into.
 * setRenderer must come after the other setters, because it fills in defaults and starts the
 * thread.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Surface view with its own GL thread. All EGL and renderer calls run on that thread: it draws
 * while a sized surface exists and the view is not paused, and is torn down by release().
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	int mEGLContextClientVersion;
	/**
	 * When true, a pause keeps both the context and the surface, and only exit drops the context.
	 */
	private boolean mPreserveContext;
	private EGLContextFactory mContextFactory;
	private EGLWindowSurfaceFactory mSurfaceFactory;
	private ConfigChooser mConfigChooser;
	private GLSurfaceRenderer mRenderer;
	private Thread mGlThread;
	// Guarded by this. mIdle and mSurfaceLive are the GL thread's answers to the UI thread.
	private boolean mHasSurface, mSurfaceFailed, mPaused, mExit, mIdle, mSurfaceLive, mDone;
	/**
	 * Zero until the first surfaceChanged; the GL thread stays idle while either is not positive.
	 */
	private int mWidth, mHeight;

	public GLSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setEGLContextClientVersion(int version) {
		mEGLContextClientVersion = version;
	}

	public void setPreserveEGLContextOnPause(boolean preserve) {
		mPreserveContext = preserve;
	}

	public void setEGLContextFactory(EGLContextFactory factory) {
		mContextFactory = factory;
	}

	public void setEGLWindowSurfaceFactory(EGLWindowSurfaceFactory factory) {
		mSurfaceFactory = factory;
	}

	public void setEGLConfigChooser(ConfigChooser chooser) {
		mConfigChooser = chooser;
	}

	public void setRenderer(GLSurfaceRenderer renderer) {
		// Unset parts get the defaults: RGB888, depth of at least 16, no stencil.
		if (mConfigChooser == null) {
			mConfigChooser = new ComponentSizeChooser(this, 8, 8, 8, 0, 16, 0);
		}
		if (mContextFactory == null) {
			mContextFactory = new ClientVersionContextFactory(this);
		}
		if (mSurfaceFactory == null) {
			mSurfaceFactory = new DefaultWindowSurfaceFactory();
		}
		mRenderer = renderer;
		mGlThread = new Thread(this::glLoop, "GLThread");
		mGlThread.setDaemon(true);
		mGlThread.start();
	}

	/** Returns once the GL thread has stopped drawing. */
	public synchronized void onPause() {
		mPaused = true;
		notifyAll();
		// mDone ends the wait if the GL thread has ended, so a dead loop cannot hang the UI
		// thread.
		while (!mIdle && !mDone) {
			waitForGl();
		}
	}

	public synchronized void onResume() {
		mPaused = false;
		notifyAll();
	}

	/** Ends the GL thread after it destroyed the surface and context and terminated the display. */
	public void release() {
		synchronized (this) {
			mExit = true;
			notifyAll();
		}
		try {
			// Joining happens outside the lock, because the GL thread needs the monitor to see
			// mExit and finish.
			mGlThread.join();
		} catch (InterruptedException e) {
		}
	}

	@Override
	public synchronized void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		mSurfaceFailed = false;
		notifyAll();
	}

	@Override
	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		mWidth = w;
		mHeight = h;
		// A new size clears an earlier surface failure, giving createWindowSurface another try.
		mSurfaceFailed = false;
		notifyAll();
	}

	/** Returns once the GL thread has destroyed its window surface; the context is kept. */
	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		notifyAll();
		while (mSurfaceLive && !mDone) {
			waitForGl();
		}
	}

	private void waitForGl() {
		try {
			wait();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void glLoop() {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(display, new int[2]);
		EGLConfig config = null;
		EGLContext context = null;
		EGLSurface surface = null;
		// Set only when a context is created, so onSurfaceCreated runs once per context even if
		// its surface takes several tries.
		boolean newContext = false;
		int w = 0, h = 0;
		try {
			while (true) {
				boolean changed = false;
				synchronized (this) {
					while (true) {
						// Exit always drops the context; a pause drops it only without
						// preservation.
						boolean dropContext = mExit || mPaused && !mPreserveContext;
						if (surface != null && (dropContext || !mHasSurface)) {
							// The context is unbound first, so the surface is not current when it
							// is destroyed.
							egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
							mSurfaceFactory.destroySurface(egl, display, surface);
							surface = null;
							// Clearing this releases surfaceDestroyed's wait.
							mSurfaceLive = false;
						}
						if (context != null && dropContext) {
							mContextFactory.destroyContext(egl, display, context);
							context = null;
						}
						if (mExit) {
							egl.eglTerminate(display);
							return;
						}
						// Right after surfaceCreated but before the first surfaceChanged, the size
						// is 0, so the loop stays idle.
						mIdle = mPaused || !mHasSurface || mSurfaceFailed || mWidth <= 0 || mHeight <= 0;
						// Wakes onPause, which waits for mIdle.
						notifyAll();
						if (!mIdle) {
							break;
						}
						// An interrupt here leaves through the catch below, which ends the thread.
						wait();
					}
					// A missing surface means one is about to be created; it is marked live inside
					// the lock, before surfaceDestroyed can look, and the renderer is told the
					// size.
					if (surface == null) {
						mSurfaceLive = true;
						changed = true;
					}
					// A size change with the surface kept, such as 1080x1920 to 1920x1080, still
					// triggers onSurfaceChanged.
					changed |= w != mWidth || h != mHeight;
					w = mWidth;
					h = mHeight;
				}
				if (context == null) {
					// The config is chosen once and reused for every later context and surface.
					if (config == null) {
						config = mConfigChooser.chooseConfig(egl, display);
					}
					context = mContextFactory.createContext(egl, display, config);
					newContext = true;
				}
				if (surface == null) {
					surface = mSurfaceFactory.createWindowSurface(egl, display, config, getHolder());
					if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
						// Nothing is drawn until the next surfaceChanged.
						surface = null;
						synchronized (this) {
							mSurfaceLive = false;
							mSurfaceFailed = true;
						}
						// The idle wait holds while mSurfaceFailed is set; the context created
						// above is kept.
						continue;
					}
					// Only a new surface is bound; a kept surface stays current between frames.
					egl.eglMakeCurrent(display, surface, surface, context);
				}
				if (newContext) {
					newContext = false;
					mRenderer.onSurfaceCreated();
				}
				if (changed) {
					mRenderer.onSurfaceChanged(w, h);
				}
				mRenderer.onDrawFrame();
				egl.eglSwapBuffers(display, surface);
			}
		} catch (InterruptedException e) {
		} finally {
			// Runs on every exit path, including an exception thrown by a renderer or factory, so
			// waiters in onPause and surfaceDestroyed are released.
			synchronized (this) {
				mDone = true;
				notifyAll();
			}
		}
	}
}
