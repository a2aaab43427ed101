package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.view.View;

/**
 * Implemented by the activity that owns VirtualKeyboard; it supplies the view the IME attaches to.
 */
public interface KeyboardHost {
    View getHostView();

    void refresh();
}
