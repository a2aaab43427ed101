/*
 * Runs each GL frame for the native game, in one of three ways: a pending resume, a paused idle,
 * or a normal step. A normal step shows or hides the logo on a frame counter and sleeps to fill
 * out a 33 ms frame. The static flags on GL2JNIView carry the state between this renderer and the
 * view's pause/resume code.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import com.solsatra.glads.GLAds;

final class GL2JNIView$Renderer implements GLSurfaceRenderer
{

    static final int GL_FRAME_RATE_MS = 30;
    static final int FRAME_PERIOD_MS = 33; // 30 fps

    @Override
    public final void onDrawFrame() {

        // renderAllowed is cleared when each frame starts. The paused, logo-hide and stepped paths
        // set it true again.
        GL2JNIView.renderAllowed = false;
        if (GL2JNIView.pendingResume) {
            // The native resume runs here on the render path, not in the view's onResume, which
            // only raises pendingResume.
            GL2JNILib.GameResume();
            GL2JNIView.pendingResume = false;
            GL2JNIView.paused = false;
        } else {
            if (GL2JNIView.paused) {
                GL2JNIView.renderAllowed = true;
                try {
                    // While paused, no native step runs; the 300 ms sleep slows the loop.
                    Thread.sleep(300);
                } catch (Exception e) {
                }
            } else {
                if (GL2JNIActivity.isGlLogoEnabled) {
                    // With the logo enabled the counter cycles: at 1 the logo is shown, at 2 and 3
                    // frames step normally, at 4 it resets to 0, hides the logo and skips the
                    // step, and the cycle repeats.
                    if (GL2JNIView.logoFrames == 1) {
                        GL2JNIActivity.ShowGLLogo(true);
                    } else {
                        if (GL2JNIView.logoFrames > 3) {
                            GL2JNIView.logoFrames = 0;
                            GL2JNIActivity.ShowGLLogo(false);
                            GL2JNIView.renderAllowed = true;
                            return;
                        }
                    }
                    GL2JNIView.logoFrames++;
                }
                long t = System.currentTimeMillis();
                GL2JNILib.step();
                // Sleeps for whatever remains of the 33 ms frame. Example: a 20 ms step sleeps 13
                // ms; a 40 ms step gives a negative value and no sleep.
                int sleepTime = FRAME_PERIOD_MS
						- (int) (System.currentTimeMillis() - t);
				if (sleepTime > 0) {
					try {
						Thread.sleep(sleepTime);
					} catch (Exception e) {
					}
				}
                GL2JNIView.renderAllowed = true;
            }
        }
    }

    @Override
    public final void onSurfaceChanged(int w, int h) {
    	// Sizes are sent long side first whatever the orientation. Example: 1080x1920 gives
    	// resize(1920, 1080).
    	int shortSide = w;
		int longSide = h;
		if(shortSide >= longSide)
		{
			shortSide = h;
			longSide = w;
		}
    	GL2JNILib.resize(longSide,shortSide);
    }

    @Override
    public final void onSurfaceCreated() {

        // contextReady is set before native init; setCurrentContext2 does nothing until it is
        // true.
        GL2JNIView.contextReady = true;
        GL2JNIActivity.nativeInit();
        GLAds.initGLAds();
    }

    
    private static void onSurfaceLost() {
    }
}
