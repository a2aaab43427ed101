/*
 * Handles the confirm button of the portal's soft keyboard. submit, which the Done-key listener
 * also uses, copies the typed text into the page field that keyboard.fieldName names by running a
 * javascript: URL in the web view, then hides the keyboard.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.view.View;

final class GLLiveActivity$ConfirmClickListener implements View.OnClickListener {
    final GLLiveActivity$SoftKeyboard keyboard;
    final GLLiveActivity activity;

    GLLiveActivity$ConfirmClickListener(GLLiveActivity$SoftKeyboard keyboard, GLLiveActivity activity) {
        this.keyboard = keyboard;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        submit(keyboard, activity);
    }

    // write the typed text into the page field named by the page, then hide the keyboard
    static void submit(GLLiveActivity$SoftKeyboard keyboard, GLLiveActivity activity) {
        // Backslashes are escaped first, otherwise the backslashes added for quotes would be
        // doubled again. For example, it's becomes it\'s, and a\b becomes a\\b.
        String text = keyboard.editText.getText().toString()
                .replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n");
        String field = keyboard.fieldName;
        // The element is looked up by id first, then as the first element with that name. If
        // neither exists, nothing is written and the keyboard is still hidden.
        activity.webView.loadUrl("javascript:(function(){var e=document.getElementById('" + field
                + "')||document.getElementsByName('" + field + "')[0];if(e)e.value='" + text + "';})()");
        keyboard.hide();
    }
}
