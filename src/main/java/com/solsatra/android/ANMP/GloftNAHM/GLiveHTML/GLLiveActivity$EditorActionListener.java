/*
 * Makes the IME's Done key do the same as the confirm button, through the shared submit.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class GLLiveActivity$EditorActionListener implements TextView.OnEditorActionListener {
    final GLLiveActivity$SoftKeyboard keyboard;
    final GLLiveActivity activity;

    GLLiveActivity$EditorActionListener(GLLiveActivity$SoftKeyboard keyboard, GLLiveActivity activity) {
        this.keyboard = keyboard;
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            GLLiveActivity$ConfirmClickListener.submit(keyboard, activity);
            // Returning true consumes Done. Any other action returns false and is left to the
            // default handling.
            return true;
        }
        return false;
    }
}
