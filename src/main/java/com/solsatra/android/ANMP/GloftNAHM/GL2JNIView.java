/*
 * Sets up the game's GL view for ES 2 with its own context factory, window-surface factory and
 * config chooser. Screens wider than 1920 pixels render at a reduced fixed size. Static flags
 * (paused, pendingResume, renderAllowed, contextReady, logoFrames) are shared with the renderer.
 * Pausing calls the native pause at once, but resuming only sets pendingResume, which the renderer
 * acts on in its next frame. Window focus changes drive pause and resume, and setCurrentContext2
 * switches between the extra EGL contexts and surfaces.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.EGL14;

import com.solsatra.android.ANMP.GloftNAHM.GLUtils.Tracking;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GL2JNIView extends GLSurfaceView {
    static boolean hasFocus;
    static String LOG_TAG = "GL2JNIView";
    private static final boolean logEnabled = true;
    // EGL attribute values
    static int eglCoverageBuffers = 12512;
    static int eglCoverageSamples = 12513;
    static int eglDepthEncoding = 12514;
    static int eglDepthEncodingNonlinear = 12515;
    static int openGlEs2Bit = EGL14.EGL_OPENGL_ES2_BIT;
    static boolean useAlphaFormat = false;

    static boolean paused = false;
    static boolean contextReady = false;
    public static boolean renderAllowed = true;
    public static boolean sizeAllowed = true;
    public static float renderScale = 1;
    static int logoFrames = 0;
    public static boolean pendingResume = false;
    static int eglContextClientVersion = EGL14.EGL_CONTEXT_CLIENT_VERSION;
    // EGL_WIDTH 1, EGL_HEIGHT 1, EGL_NONE
    static int[] pbufferAttribs = {EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE};
    /**
     * eglSurfaces and eglContexts are indexed in parallel by setCurrentContext2.
     */
    EGL10 egl = null;
    EGLDisplay eglDisplay = null;
    EGLSurface eglSurface = null;
    EGLContext[] eglContexts = null;
    EGLSurface[] eglSurfaces = null;

    /**
     * The static flags are reset here because they outlive any single view instance.
     */
    public GL2JNIView(Context context, boolean translucent) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setEGLContextClientVersion(2);
        hasFocus = true;
        useAlphaFormat = false;
        paused = false;
        contextReady = false;
        renderAllowed = true;
        setPreserveEGLContextOnPause(true);
        useAlphaFormat = translucent;
        if(translucent)
        {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        setEGLContextFactory(new ClientContextFactory(this));
        setEGLWindowSurfaceFactory(new WindowSurfaceFactory(this));
        setEGLConfigChooser(new GL2JNIView$ConfigChooser());
        float scale;
        // Width over 1920 scales both sides to fit 1920 wide. Example: 2560x1440 gives scale 0.75
        // and a fixed size of 1920x1080. renderScale is changed only when scaling happens.
        if (GL2JNIActivity.activity.screenWidth > 1920)
        {
        	scale = 1920f/GL2JNIActivity.activity.screenWidth;
        }
        else
        {
        	scale = 1;
        }
        if(scale < 1)
        {
        	renderScale = scale;
        	int w = (int)(GL2JNIActivity.activity.screenWidth * scale);
        	int h = (int)(scale * GL2JNIActivity.activity.screenHeight);
        	
            getHolder().setFixedSize(w,h);
        }
        
        renderer = new GL2JNIView$Renderer();
        setRenderer(renderer);
        Tracking.init();
        Tracking.setFlag(17);
        Tracking.onLaunchGame(2); 
    }
    /**
     * A scale of 1 or more is ignored; below 1 it resizes the holder from the screen size.
     */
    private void setRenderScale(float scale)
    {
    	if(scale < 1)
        {
            renderScale = scale;
        	int w = (int)(GL2JNIActivity.activity.screenWidth * renderScale);
        	int h = (int)(GL2JNIActivity.activity.screenHeight * renderScale);

        	getHolder().setFixedSize(w,h);
	
        }	
    }
    /**
     * Repeats the constructor's surface, factory, renderer and tracking setup, without the focus
     * and flag resets.
     */
    private void init(boolean translucent)
    {
    	useAlphaFormat = translucent;
        if(translucent)
        {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        
        setEGLContextFactory(new ClientContextFactory(this));
        setEGLWindowSurfaceFactory(new WindowSurfaceFactory(this));
        setEGLConfigChooser(new GL2JNIView$ConfigChooser());
        
        float scale;
        if (GL2JNIActivity.activity.screenWidth > 1920)
        {
        	scale = 1920f/GL2JNIActivity.activity.screenWidth;
        }
        else
        {
        	scale = 1;
        }
        if(scale < 1)
        {
        	renderScale = scale;
        	int w = (int)(GL2JNIActivity.activity.screenWidth * scale);
        	int h = (int)(scale * GL2JNIActivity.activity.screenHeight);
        	
            getHolder().setFixedSize(w,h);
        }
        
        renderer = new GL2JNIView$Renderer();
        setRenderer(renderer);
        Tracking.init();
        Tracking.setFlag(17);
        Tracking.onLaunchGame(2); 
    }
    
    private GL2JNIView$Renderer renderer = null;

    private GL2JNIView$Renderer getRenderer() {
        return renderer;
    }

    /**
     * A negative index releases the current context. An index above getNumExtraContext() returns
     * true without switching, so indices 0 to N are switched and both arrays need N+1 entries.
     * Example: N = 2 and i = 3 returns true. The result is false before contextReady or when an
     * exception is caught.
     */
    public final boolean setCurrentContext2(int i) {
        boolean result = false;

        if (contextReady) {
            try {
                if (i < 0) {
                    result = egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
                            EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                } else {
                    if (i > GL2JNILib.getNumExtraContext()) {
                        return true;
                    }
                    result = egl.eglMakeCurrent(eglDisplay, eglSurfaces[i],
                            eglSurfaces[i], eglContexts[i]);
                    checkEglError("setCurrentContext(" + i + ")", egl);
                }
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * When the counter is 0, this reads eglGetError until EGL_SUCCESS and returns false if any
     * error was read. After more than 100 error reads it returns true and leaves the counter set.
     * The next call then skips the draining, resets the counter and returns true.
     */
    static boolean checkEglError(String prompt, EGL10 egl) {
        final int SUCCESS = EGL10.EGL_SUCCESS;
        final int LIMIT = 100;
        boolean noError = true;
        if (eglErrorCount == 0) {
            noError = true;
            while (true) {
                int error = egl.eglGetError();
                if (error == SUCCESS) {
                    break;
                }
                if (++eglErrorCount > LIMIT) {
                    // Error queue never drains; give up and leave the counter set
                    return true;
                }
                noError = false;
            }
        }
        eglErrorCount = 0;

        return noError;
    }

    private static int eglErrorCount = 0;
    
    @Override
    public final void onPause()
    {
    	// Only the first pause calls GamePause, but super.onPause still runs on every call.
    	if(!paused)
    	{
    		GL2JNILib.GamePause();
        	paused = true;
            Tracking.setFlag(17); 
            Tracking.onLaunchGame(2);
    	}
    	super.onPause();
    }
    
    @Override
    public final void onResume()
    {
    	super.onResume();
    	
        // The resume is only flagged here, when the activity is not paused, the view is paused and
        // it has focus. The renderer then runs GameResume on its next frame.
        if(!GL2JNIActivity.isPaused && paused && hasFocus)
        {
        	pendingResume = true;
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // While GL2JNIActivity.isUnused is set, one focus change is ignored and clears the flag.
        if (GL2JNIActivity.isUnused) {
            GL2JNIActivity.isUnused = false;
        } else {
            // The static hasFocus is updated before onResume, which checks it.
            GL2JNIView.hasFocus = hasFocus;
            if (hasFocus) {
                onResume();
            } else {
                onPause();
            }
        }
    }
}
