/*
 * Runnable that hides the input method and then detaches the keyboard layout from the container.
 * It changes views, so it must run on the UI thread.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class GLLiveActivity$HideKeyboardTask implements Runnable {
    final GLLiveActivity$SoftKeyboard keyboard;

    GLLiveActivity$HideKeyboardTask(GLLiveActivity$SoftKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public final void run() {
        InputMethodManager imm = (InputMethodManager) keyboard.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(keyboard.editText.getWindowToken(), 0);
        // The layout is detached so that ShowKeyboardTask finds no parent and rebuilds and re-adds
        // it next time.
        keyboard.container.removeView(keyboard.layout);
    }
}
