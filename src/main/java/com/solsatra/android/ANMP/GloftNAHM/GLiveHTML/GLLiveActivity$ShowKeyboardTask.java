/*
 * Runnable that attaches the keyboard layout to the container if needed, focuses the text field
 * and asks the input method to show. It changes views, so it runs on the UI thread.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

final class GLLiveActivity$ShowKeyboardTask implements Runnable {
    final GLLiveActivity$SoftKeyboard keyboard;

    GLLiveActivity$ShowKeyboardTask(GLLiveActivity$SoftKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public final void run() {
        // Set-up happens only when the layout is detached, since adding a view that already has a
        // parent throws. If it is still attached, it is only refocused.
        if (keyboard.layout.getParent() == null) {
            // the button goes below the text field
            keyboard.editText.setId(View.generateViewId());
            ((RelativeLayout.LayoutParams) keyboard.confirmButton.getLayoutParams()).addRule(RelativeLayout.BELOW,
                    keyboard.editText.getId());
            keyboard.container.addView(keyboard.layout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        keyboard.editText.requestFocus();
        // The cursor goes to the end, so typing appends to the text already in the field.
        keyboard.editText.setSelection(keyboard.editText.getText().length());
        InputMethodManager imm = (InputMethodManager) keyboard.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request that the input method may decline.
        imm.showSoftInput(keyboard.editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
