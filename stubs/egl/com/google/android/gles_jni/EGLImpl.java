/*
 * Stand-in for the device's EGL driver (com.google.android.gles_jni.EGLImpl, native on a device).
 * Compiled as a test source ahead of android-all, so EGLContext.getEGL() returns it under
 * Robolectric. It keeps a table of configs and does real config matching, context and surface
 * lifetimes, sharing and current-thread binding from the calls' arguments; errors are per thread.
 * Objects live until destroyed; eglTerminate only uninitialises the display.
 */
package com.google.android.gles_jni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public class EGLImpl implements EGL10 {
	private static final int RENDERABLE_TYPE = 0x3040, ES_BIT = 1, ES2_BIT = 4, CLIENT_VERSION = 0x3098;
	private static final int COVERAGE_BUFFERS = 0x30E0, COVERAGE_SAMPLES = 0x30E1;
	/** Columns: red, green, blue, alpha, depth, stencil, surface type, coverage buffers, samples. */
	private static final int[][] DEVICE = {
			{5, 6, 5, 0, 16, 0, 5, 0, 0},
			{5, 6, 5, 0, 24, 8, 5, 0, 0},
			{8, 8, 8, 0, 24, 8, 5, 0, 0},
			{8, 8, 8, 8, 24, 8, 5, 0, 0}};

	private static final class Config extends EGLConfig {
		final int[] v;
		final int id;

		Config(int[] v, int id) {
			this.v = v;
			this.id = id;
		}
	}

	private static final class Context extends EGLContext {
		final GLImpl gl = new GLImpl();
		final Config config;
		final int version;
		Thread owner;

		Context(Config config, int version) {
			this.config = config;
			this.version = version;
		}

		@Override
		public GL getGL() {
			return gl;
		}
	}

	private static final class Surface extends EGLSurface {
		final Object window;
		Thread owner;

		Surface(Object window) {
			this.window = window;
		}
	}

	private final List<Config> configs = new ArrayList<>();
	private final String extensions;
	private final int maxContexts;
	private final EGLDisplay display = new EGLDisplay() {};
	private boolean initialized;
	/** The live contexts and surfaces. */
	private final List<Context> contexts = new ArrayList<>();
	private final List<Surface> surfaces = new ArrayList<>();
	private final Map<Thread, Object[]> current = new HashMap<>();
	private final ThreadLocal<Integer> error = ThreadLocal.withInitial(() -> EGL_SUCCESS);

	/** The device: four configs, no coverage sampling extension. */
	public EGLImpl() {
		this(DEVICE, "EGL_KHR_image_base EGL_KHR_fence_sync", 8);
	}

	/** Another device: its config table (columns as DEVICE), extensions and context memory. */
	public EGLImpl(int[][] table, String extensions, int maxContexts) {
		for (int[] row : table) {
			configs.add(new Config(row, configs.size() + 1));
		}
		this.extensions = extensions;
		this.maxContexts = maxContexts;
	}

	private boolean fail(int code) {
		error.set(code);
		return false;
	}

	private boolean ready(EGLDisplay d) {
		return d != display ? fail(EGL_BAD_DISPLAY) : initialized || fail(EGL_NOT_INITIALIZED);
	}

	/** The config's value of a known attribute, or null. */
	private static Integer attrib(Config c, int attribute) {
		int[] v = c.v;
		switch (attribute) {
			case EGL_RED_SIZE: return v[0];
			case EGL_GREEN_SIZE: return v[1];
			case EGL_BLUE_SIZE: return v[2];
			case EGL_ALPHA_SIZE: return v[3];
			case EGL_BUFFER_SIZE: return v[0] + v[1] + v[2] + v[3];
			case EGL_DEPTH_SIZE: return v[4];
			case EGL_STENCIL_SIZE: return v[5];
			case EGL_SURFACE_TYPE: return v[6];
			case COVERAGE_BUFFERS: return v[7];
			case COVERAGE_SAMPLES: return v[8];
			case RENDERABLE_TYPE: return ES_BIT | ES2_BIT;
			case EGL_CONFIG_ID: return c.id;
			default: return null;
		}
	}

	@Override
	public synchronized int eglGetError() {
		int e = error.get();
		error.set(EGL_SUCCESS);
		return e;
	}

	@Override
	public synchronized EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return display;
	}

	@Override
	public synchronized boolean eglInitialize(EGLDisplay d, int[] version) {
		if (d != display) {
			return fail(EGL_BAD_DISPLAY);
		}
		initialized = true;
		if (version != null) {
			version[0] = 1;
			version[1] = 4;
		}
		return true;
	}

	@Override
	public synchronized boolean eglTerminate(EGLDisplay d) {
		if (d != display) {
			return fail(EGL_BAD_DISPLAY);
		}
		initialized = false;
		return true;
	}

	@Override
	public synchronized String eglQueryString(EGLDisplay d, int name) {
		if (!ready(d)) {
			return null;
		}
		switch (name) {
			case EGL_VENDOR: return "EGL driver stand-in";
			case EGL_VERSION: return "1.4";
			case EGL_EXTENSIONS: return extensions;
			default: fail(EGL_BAD_PARAMETER); return null;
		}
	}

	/** Sizes match at least, the type bit masks all their bits; an unknown attribute fails. */
	@Override
	public synchronized boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] out, int size, int[] num) {
		num[0] = 0;
		if (!ready(d)) {
			return false;
		}
		List<Config> found = new ArrayList<>(configs);
		for (int i = 0; attribs[i] != EGL_NONE; i += 2) {
			int key = attribs[i], want = attribs[i + 1];
			if (attrib(configs.get(0), key) == null) {
				return fail(EGL_BAD_ATTRIBUTE);
			}
			boolean mask = key == EGL_SURFACE_TYPE || key == RENDERABLE_TYPE;
			// Matches keep table order rather than being sorted as EGL specifies, and
			// EGL_CONFIG_ID is matched as "at least" here, where EGL matches it exactly and
			// ignores the other attributes.
			found.removeIf(c -> mask ? (attrib(c, key) & want) != want : attrib(c, key) < want);
		}
		num[0] = out == null ? found.size() : Math.min(size, found.size());
		for (int i = 0; out != null && i < num[0]; i++) {
			out[i] = found.get(i);
		}
		return true;
	}

	@Override
	public synchronized boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
		if (!ready(d)) {
			return false;
		}
		if (!configs.contains(config)) {
			return fail(EGL_BAD_CONFIG);
		}
		Integer v = attrib((Config) config, attribute);
		if (v == null) {
			return fail(EGL_BAD_ATTRIBUTE);
		}
		value[0] = v;
		return true;
	}

	@Override
	public synchronized EGLContext eglCreateContext(EGLDisplay d, EGLConfig config, EGLContext share, int[] attribs) {
		int version = 1;
		for (int i = 0; attribs != null && attribs[i] != EGL_NONE; i += 2) {
			if (attribs[i] != CLIENT_VERSION) {
				fail(EGL_BAD_ATTRIBUTE);
				return EGL_NO_CONTEXT;
			}
			version = attribs[i + 1];
		}
		if (!ready(d)) {
			return EGL_NO_CONTEXT;
		}
		if (!configs.contains(config)) {
			fail(EGL_BAD_CONFIG);
		} else if (share != EGL_NO_CONTEXT && !contexts.contains(share)) {
			fail(EGL_BAD_CONTEXT);
		} else if ((version == 2 ? ES2_BIT : version == 1 ? ES_BIT : 0) == 0) {
			fail(EGL_BAD_MATCH);
		} else if (contexts.size() == maxContexts) {
			fail(EGL_BAD_ALLOC);
		} else {
			Context c = new Context((Config) config, version);
			contexts.add(c);
			return c;
		}
		return EGL_NO_CONTEXT;
	}

	private EGLSurface createSurface(EGLDisplay d, EGLConfig config, int bit, Object window) {
		if (!ready(d)) {
			return EGL_NO_SURFACE;
		}
		if (!configs.contains(config)) {
			fail(EGL_BAD_CONFIG);
		} else if ((((Config) config).v[6] & bit) == 0) {
			fail(EGL_BAD_MATCH);
		} else if (window != null && surfaces.stream().anyMatch(s -> s.window == window)) {
			// A window carries one surface at a time.
			fail(EGL_BAD_ALLOC);
		} else {
			Surface s = new Surface(window);
			surfaces.add(s);
			return s;
		}
		return EGL_NO_SURFACE;
	}

	@Override
	public synchronized EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig config, int[] attribs) {
		for (int i = 0; attribs != null && attribs[i] != EGL_NONE; i += 2) {
			if (attribs[i] != EGL_WIDTH && attribs[i] != EGL_HEIGHT) {
				fail(EGL_BAD_ATTRIBUTE);
				return EGL_NO_SURFACE;
			}
		}
		return createSurface(d, config, EGL_PBUFFER_BIT, null);
	}

	@Override
	public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig config, Object window, int[] attribs) {
		// Any non-null object is accepted as a window here, while the platform class takes only
		// Surface, SurfaceView, SurfaceHolder or SurfaceTexture and throws
		// UnsupportedOperationException for anything else, null included.
		if (window == null) {
			throw new IllegalArgumentException("no native window for the surface");
		}
		return createSurface(d, config, EGL_WINDOW_BIT, window);
	}

	/** Binds context and surfaces to the calling thread, or unbinds it with the EGL_NO_ values. */
	@Override
	public synchronized boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext context) {
		if (!ready(d)) {
			return false;
		}
		Thread me = Thread.currentThread();
		if (context == EGL_NO_CONTEXT) {
			if (draw != EGL_NO_SURFACE || read != EGL_NO_SURFACE) {
				return fail(EGL_BAD_MATCH);
			}
		} else {
			if (!contexts.contains(context)) {
				return fail(EGL_BAD_CONTEXT);
			}
			if (!surfaces.contains(draw) || !surfaces.contains(read)) {
				return fail(EGL_BAD_SURFACE);
			}
			for (Object o : new Object[] {context, draw, read}) {
				Thread owner = o instanceof Context ? ((Context) o).owner : ((Surface) o).owner;
				if (owner != null && owner != me) {
					return fail(EGL_BAD_ACCESS);
				}
			}
		}
		Object[] old = current.remove(me);
		if (old != null) {
			((Context) old[0]).owner = null;
			((Surface) old[1]).owner = null;
			((Surface) old[2]).owner = null;
		}
		if (context != EGL_NO_CONTEXT) {
			((Context) context).owner = me;
			((Surface) draw).owner = me;
			((Surface) read).owner = me;
			current.put(me, new Object[] {context, draw, read});
		}
		return true;
	}

	@Override
	public synchronized EGLContext eglGetCurrentContext() {
		Object[] c = current.get(Thread.currentThread());
		return c == null ? EGL_NO_CONTEXT : (EGLContext) c[0];
	}

	@Override
	public synchronized EGLSurface eglGetCurrentSurface(int readdraw) {
		Object[] c = current.get(Thread.currentThread());
		return c == null ? EGL_NO_SURFACE : (EGLSurface) c[readdraw == EGL_READ ? 2 : 1];
	}

	@Override
	public synchronized EGLDisplay eglGetCurrentDisplay() {
		return current.containsKey(Thread.currentThread()) ? display : EGL_NO_DISPLAY;
	}

	@Override
	public synchronized boolean eglSwapBuffers(EGLDisplay d, EGLSurface surface) {
		if (!ready(d)) {
			return false;
		}
		if (!surfaces.contains(surface)) {
			return fail(EGL_BAD_SURFACE);
		}
		return ((Surface) surface).owner == Thread.currentThread() || fail(EGL_BAD_CURRENT_SURFACE);
	}

	/** A destroyed object still current on a thread stays bound there until that thread unbinds. */
	@Override
	public synchronized boolean eglDestroySurface(EGLDisplay d, EGLSurface surface) {
		if (!ready(d)) {
			return false;
		}
		return surfaces.remove(surface) || fail(EGL_BAD_SURFACE);
	}

	@Override
	public synchronized boolean eglDestroyContext(EGLDisplay d, EGLContext context) {
		if (!ready(d)) {
			return false;
		}
		return contexts.remove(context) || fail(EGL_BAD_CONTEXT);
	}

	@Override
	public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] out, int size, int[] num) {
		// This and the other methods here that throw UnsupportedOperationException do nothing else
		// in this stub, while the platform class passes them to the driver.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean eglCopyBuffers(EGLDisplay d, EGLSurface surface, Object pixmap) {
		throw new UnsupportedOperationException();
	}

	@Override
	public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig config, Object pixmap, int[] attribs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public synchronized boolean eglQueryContext(EGLDisplay d, EGLContext context, int attribute, int[] value) {
		if (!ready(d)) {
			return false;
		}
		if (!contexts.contains(context)) {
			return fail(EGL_BAD_CONTEXT);
		}
		// EGL also defines EGL_CONTEXT_CLIENT_TYPE and EGL_RENDER_BUFFER as context attributes;
		// this stub fails them with EGL_BAD_ATTRIBUTE.
		if (attribute != EGL_CONFIG_ID && attribute != CLIENT_VERSION) {
			return fail(EGL_BAD_ATTRIBUTE);
		}
		value[0] = attribute == EGL_CONFIG_ID ? ((Context) context).config.id : ((Context) context).version;
		return true;
	}

	@Override
	public boolean eglQuerySurface(EGLDisplay d, EGLSurface surface, int attribute, int[] value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean eglReleaseThread() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean eglWaitGL() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean eglWaitNative(int engine, Object bindTarget) {
		throw new UnsupportedOperationException();
	}
}
