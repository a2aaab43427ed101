/*
 * Picks the EGL config for an OpenGL ES 2 surface. Colour bits, depth and stencil thresholds and a
 * coverage target are read from GL2JNILib after its init calls. EGL is queried first with the spec
 * that adds the depth-encoding attribute, and with the plain spec if nothing matches.
 * chooseBestConfig then narrows the list, lowering the depth and stencil thresholds and dropping
 * to 5/6/5 colour until a config fits. Among the fits it prefers the one whose coverage sampling
 * is closest to the target. The chosen config's attributes are logged.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.util.Log;

import java.util.StringTokenizer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class GL2JNIView$ConfigChooser implements ConfigChooser {
    /**
     * Both specs give colour sizes that EGL treats as minimums. This one also requests the
     * depth-encoding attribute with the nonlinear value.
     */
    private static int[] configSpecWithCoverage = {EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_RENDERABLE_TYPE, GL2JNIView.openGlEs2Bit, GL2JNIView.eglDepthEncoding, GL2JNIView.eglDepthEncodingNonlinear, EGL10.EGL_NONE};
    private static int[] configSpec = {EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_RENDERABLE_TYPE, GL2JNIView.openGlEs2Bit, EGL10.EGL_NONE};

    /**
     * attributeIds and attributeNames are parallel arrays that printConfig pairs by index, so they
     * must keep the same length and order.
     */
    private static final int[] attributeIds = {
                EGL10.EGL_BUFFER_SIZE,
                EGL10.EGL_ALPHA_SIZE,
                EGL10.EGL_BLUE_SIZE,
                EGL10.EGL_GREEN_SIZE,
                EGL10.EGL_RED_SIZE,
                EGL10.EGL_DEPTH_SIZE,
                EGL10.EGL_STENCIL_SIZE,
                EGL10.EGL_CONFIG_CAVEAT,
                EGL10.EGL_CONFIG_ID,
                EGL10.EGL_LEVEL,
                EGL10.EGL_MAX_PBUFFER_HEIGHT,
                EGL10.EGL_MAX_PBUFFER_PIXELS,
                EGL10.EGL_MAX_PBUFFER_WIDTH,
                EGL10.EGL_NATIVE_RENDERABLE,
                EGL10.EGL_NATIVE_VISUAL_ID,
                EGL10.EGL_NATIVE_VISUAL_TYPE,
                0x3030, // EGL_PRESERVED_RESOURCES
                EGL10.EGL_SAMPLES,
                EGL10.EGL_SAMPLE_BUFFERS,
                EGL10.EGL_SURFACE_TYPE,
                EGL10.EGL_TRANSPARENT_TYPE,
                EGL10.EGL_TRANSPARENT_RED_VALUE,
                EGL10.EGL_TRANSPARENT_GREEN_VALUE,
                EGL10.EGL_TRANSPARENT_BLUE_VALUE,
                0x3039, // EGL_BIND_TO_TEXTURE_RGB
                0x303A, // EGL_BIND_TO_TEXTURE_RGBA
                0x303B, // EGL_MIN_SWAP_INTERVAL
                0x303C, // EGL_MAX_SWAP_INTERVAL
                EGL10.EGL_LUMINANCE_SIZE,
                EGL10.EGL_ALPHA_MASK_SIZE,
                EGL10.EGL_COLOR_BUFFER_TYPE,
                EGL10.EGL_RENDERABLE_TYPE,
                0x3042, // EGL_CONFORMANT
                GL2JNIView.eglCoverageBuffers,
                GL2JNIView.eglCoverageSamples
    };
    private static final String[] attributeNames =  {
                "EGL_BUFFER_SIZE",
                "EGL_ALPHA_SIZE",
                "EGL_BLUE_SIZE",
                "EGL_GREEN_SIZE",
                "EGL_RED_SIZE",
                "EGL_DEPTH_SIZE",
                "EGL_STENCIL_SIZE",
                "EGL_CONFIG_CAVEAT",
                "EGL_CONFIG_ID",
                "EGL_LEVEL", 
                "EGL_MAX_PBUFFER_HEIGHT", 
                "EGL_MAX_PBUFFER_PIXELS", 
                "EGL_MAX_PBUFFER_WIDTH", 
                "EGL_NATIVE_RENDERABLE", 
                "EGL_NATIVE_VISUAL_ID", 
                "EGL_NATIVE_VISUAL_TYPE", 
                "EGL_PRESERVED_RESOURCES", 
                "EGL_SAMPLES", 
                "EGL_SAMPLE_BUFFERS", 
                "EGL_SURFACE_TYPE", 
                "EGL_TRANSPARENT_TYPE", 
                "EGL_TRANSPARENT_RED_VALUE", 
                "EGL_TRANSPARENT_GREEN_VALUE", 
                "EGL_TRANSPARENT_BLUE_VALUE", 
                "EGL_BIND_TO_TEXTURE_RGB", 
                "EGL_BIND_TO_TEXTURE_RGBA", 
                "EGL_MIN_SWAP_INTERVAL", 
                "EGL_MAX_SWAP_INTERVAL", 
                "EGL_LUMINANCE_SIZE", 
                "EGL_ALPHA_MASK_SIZE", 
                "EGL_COLOR_BUFFER_TYPE", 
                "EGL_RENDERABLE_TYPE", 
                "EGL_CONFORMANT",    
                "EGL_COVERAGE_BUFFERS_NV", 
                "EGL_COVERAGE_SAMPLES_NV" 
                };
    /**
     * These targets are set by chooseConfig and then changed by chooseBestConfig as it falls back,
     * so they keep the relaxed values afterwards.
     */
    protected int redBits;
    protected int greenBits;
    protected int blueBits;
    protected int alphaBits;
    protected int depthThreshold;
    protected int stencilThreshold;
    protected int coverageTarget;
    /**
     * Scratch buffer reused by every getConfigAttrib call; each call returns its value right away,
     * before the buffer is overwritten.
     */
    private int[] tmpValue = new int[1];
    
    public GL2JNIView$ConfigChooser() {
    }
    
    /**
     * Returns the attribute value, or 0 whenever eglGetConfigAttrib reports failure.
     */
    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
        return egl.eglGetConfigAttrib(display, config, attribute, tmpValue) ? tmpValue[0] : 0;
    }

    /**
     * Runs filter rounds until the stencil stage finds something: depth at or above
     * depthThreshold, then exact RGBA match, then stencil at or above stencilThreshold. A failed
     * stage relaxes its own criterion and restarts the round with counts reset to 0, so the arrays
     * refill from index 0. Example: with depthThreshold 24 and candidates of depth 16 and 0,
     * nothing passes, depthFallback becomes 16 and the next round accepts the depth-16 config.
     */
    private EGLConfig chooseBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] candidateConfigs, boolean coverageRequested) {
        int d, r, g, b, a, s, configCount, candidateConfigCount, foundCount = 0;
        int depthFallback, stencilFallback;
        EGLConfig[] foundConfigs = new EGLConfig[candidateConfigs.length];
        EGLConfig[] configs = new EGLConfig[candidateConfigs.length];
        EGLConfig[] candidateConfigs2 = new EGLConfig[candidateConfigs.length];
        
        // Largest depth / stencil sizes seen below the current thresholds, used to lower them
        depthFallback = -1;
        stencilFallback = -1;
        configCount = 0;
        candidateConfigCount = 0; 
        
        while (foundCount == 0) {
            
            for (EGLConfig config : candidateConfigs) {
                d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                if (d >= depthThreshold) {
                    configs[configCount++] = config;
                } else if (d > depthFallback) {
                    depthFallback = d;
                }
            }
            if (configCount <= 0) {
                // The threshold drops to the largest depth that was seen below it.
                depthThreshold = depthFallback;
                configCount = 0;
                continue;
            }
            for (int i = 0; i < configCount; i++) {
                EGLConfig config = configs[i];
                
                r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                if ((r == redBits) && (g == greenBits) && (b == blueBits) && (a == alphaBits)) {
                    candidateConfigs2[candidateConfigCount++] = config;
                }
            }
            // A display without even an exact 5/6/5/0 config keeps every color size.
            if ((candidateConfigCount <= 0) && (redBits == 5) && (greenBits == 6) && (blueBits == 5) && (alphaBits == 0)) {
                // Already at 5/6/5/0 with no exact match, every depth-passing config is kept,
                // whatever its colour sizes.
                System.arraycopy(configs, 0, candidateConfigs2, 0, configCount);
                candidateConfigCount = configCount;
            }
            if (candidateConfigCount <= 0) {
                // No exact color match: fall back to RGB565
                redBits = 5;
                // Any other failed colour request is retried as 5/6/5 with no alpha, starting
                // again from the depth stage.
                greenBits = 6;
                blueBits = 5;
                alphaBits = 0;
                configCount = 0;
                candidateConfigCount = 0;
                continue;
            }
            for (int i = 0; i < candidateConfigCount; i++) {
                EGLConfig config = candidateConfigs2[i];
                
                s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                if (s >= stencilThreshold) {
                    foundConfigs[foundCount++] = config;
                } else if (s > stencilFallback) {
                    stencilFallback = s;
                }
            }
            if (foundCount <= 0) {
                // Like depth, the stencil threshold drops to the largest stencil size seen below
                // it, and the round is rerun.
                stencilThreshold = stencilFallback;
                configCount = 0;
                candidateConfigCount = 0;
                foundCount = 0;
            }
        }
        
        if (foundCount == 0) {
            return null;
        }
        
        // Prefer the config whose coverage sampling is closest to the target
        EGLConfig target = foundConfigs[0];
        // An exact coverage match (buffers times samples) returns at once. Otherwise the closest
        // positive coverage wins, and foundConfigs[0] is kept if none is positive. When coverage
        // is not requested every coverageActual is 0, so a target of 0 picks the first config.
        // Example: target 4 with coverages 2 and 5 picks the 5 (distance 1).
        int bestCoverage = Integer.MAX_VALUE;
        
        for (int i = 0; i < foundCount; i++) {
            EGLConfig config = foundConfigs[i];
            int coverageActual = 0;
            if (coverageRequested) {
                int buffers = getConfigAttrib(egl, display, config, GL2JNIView.eglCoverageBuffers, 0);
                int samples = getConfigAttrib(egl, display, config, GL2JNIView.eglCoverageSamples, 0);
                coverageActual = buffers * samples; 
            }
            
            if (coverageTarget == coverageActual) {
                return config;
            }
            
            if ((coverageActual > 0) && (Math.abs(coverageActual - coverageTarget) < bestCoverage)) {
                bestCoverage = Math.abs(coverageActual - coverageTarget);
                target = config;
            }
        }
        
        return target;
        
    }

    @Override
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        boolean coverageRequested;
        
        // These init calls run before GL2JNILib.d, e, f and g are read below.
        GL2JNILib.initGL();
        GL2JNILib.InitViewSettings();
        
        // Check for the NVIDIA coverage sampling extension
        String extensions = egl.eglQueryString(display, EGL10.EGL_EXTENSIONS);
        // StringTokenizer splits the extension string on whitespace, so only an exact token
        // matches.
        StringTokenizer st = new StringTokenizer(extensions);
        boolean hasCoverageExtension = false;
        while (st.hasMoreTokens()) {
            if (st.nextToken().equals("EGL_NV_coverage_sample")) {
                hasCoverageExtension = true;
            }
        }
        GL2JNIView.checkEglError("chooseConfig (init)", egl);
        // Without the translucent format, a 32 request is lowered to 24 so no alpha bits are asked
        // for.
        if ((!GL2JNIView.useAlphaFormat) && (GL2JNILib.d == 32)) {
            GL2JNILib.d = 24;
        }
        // Any value other than 24 or 32 falls through to the 16 case and gives 5/6/5/0.
        switch (GL2JNILib.d) {
            default:
            case 16:
                redBits = 5;
                greenBits = 6;
                blueBits = 5;
                alphaBits = 0;
                break;
            case 24:
                redBits = 8;
                greenBits = 8;
                blueBits = 8;
                alphaBits = 0;
                break;
            case 32:
                redBits = 8;
                greenBits = 8;
                blueBits = 8;
                alphaBits = 8;
        }
        depthThreshold = GL2JNILib.e;
        stencilThreshold = GL2JNILib.f;
        coverageTarget = GL2JNILib.g;
        
        int[] num_config_tmp = new int[1];
        // The first call passes a null config array and only counts the matches, which sizes the
        // array allocated below.
        egl.eglChooseConfig(display, configSpecWithCoverage, null, 0, num_config_tmp);
            
        GL2JNIView.checkEglError("chooseConfig (get)", egl);
        int num_config = num_config_tmp[0];
        
        if (num_config <= 0) {
            // coverageRequested records which spec found configs, so the listing call below uses
            // that same spec.
            coverageRequested = false;
            egl.eglChooseConfig(display, configSpec, null, 0, num_config_tmp);
            
            GL2JNIView.checkEglError("chooseConfig (get)", egl);
            num_config = num_config_tmp[0];
        } else {
            coverageRequested = true;
        }
        
        if (num_config <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        EGLConfig[] configs = new EGLConfig[num_config];
        if (coverageRequested) {
            egl.eglChooseConfig(display, configSpecWithCoverage, configs, num_config, num_config_tmp);
        } else {
            egl.eglChooseConfig(display, configSpec, configs, num_config, num_config_tmp);
        }
        
        GL2JNIView.checkEglError("chooseConfig (list)", egl);
        
        // The flag passed here is whether the extension string lists EGL_NV_coverage_sample, not
        // which spec matched.
        EGLConfig config = chooseBestConfig(egl, display, configs, hasCoverageExtension);
        Log.w(GL2JNIView.LOG_TAG, "Selected config:\n");
        printConfig(egl, display, config);
        
        GL2JNIView.checkEglError("chooseConfig (end)", egl);
        
        return config;
    }

    /**
     * Logs every config in the array through printConfig.
     */
    private void printConfigs(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        for (EGLConfig config : configs) {
            printConfig(egl, display, config);
        }
    }
 
    
    /**
     * For each attribute, logs its value or "failed" when the query returns false.
     */
    static private void printConfig(EGL10 egl, EGLDisplay display, EGLConfig config) {
        int[] value = new int[1];
        
        for (int i = 0; i < attributeIds.length; i++) {
            int attribute = attributeIds[i];
            String name = attributeNames[i];
            if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
                Log.w(GL2JNIView.LOG_TAG, String.format("  %s: %d\n", name, value[0]));
            } else {
                Log.w(GL2JNIView.LOG_TAG, String.format("  %s: failed\n", name));
            }
        }
    }
    
}
