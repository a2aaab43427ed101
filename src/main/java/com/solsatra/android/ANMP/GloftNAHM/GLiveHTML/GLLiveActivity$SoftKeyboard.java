/*
 * Builds an in-app text entry panel: a black RelativeLayout with an EditText and a localized
 * confirm button, used in place of an HTML input field the page asks to edit. show sets the input
 * type, hint and starting text, then posts ShowKeyboardTask to the UI thread; hide posts
 * HideKeyboardTask. The active flag pairs the two calls. show does nothing while the panel is
 * already active and hide does nothing while it is inactive, so each change posts at most one
 * task.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

class GLLiveActivity$SoftKeyboard {
    String initialText;
    String fieldName;
    final GLLiveActivity activity;
    Context context;
    GLiveContainer container;
    /**
     * True from show until hide; this is what stops repeated show or hide calls from posting extra
     * tasks.
     */
    boolean active;
    RelativeLayout layout;
    EditText editText;
    Button confirmButton;

    GLLiveActivity$SoftKeyboard(GLLiveActivity activity, Context context, GLiveContainer container) {
        this.activity = activity;
        this.context = context;
        this.container = container;
        this.active = false;
        layout = new RelativeLayout(this.context);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.BLACK);
        editText = new EditText(this.context);
        editText.setFocusable(true);
        // Default type only; show replaces it each time according to the field name.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The IME Done action and the button click both go to listeners that get this panel and
        // the activity.
        editText.setOnEditorActionListener(new GLLiveActivity$EditorActionListener(this, activity));
        layout.addView(editText);
        confirmButton = new Button(this.context);
        // The label is picked once, from languageIndex at construction time. onCreate builds this
        // panel after the first loadPageWithParams has set that index.
        confirmButton.setText(this.context.getString(GLLiveActivity.keyboardButtonIds[GLLiveActivity.languageIndex]));
        confirmButton.setOnClickListener(new GLLiveActivity$ConfirmClickListener(this, activity));
        layout.addView(confirmButton);
    }

    public final void hide() {
        if (active) {
            active = false;
            // active is cleared before posting, so a second hide while the task is still pending
            // posts nothing.
            GLLiveActivity.currentActivity.runOnUiThread(new GLLiveActivity$HideKeyboardTask(this));
        }
    }

    public final void show(String text, String field, String hint) {
        // Manufacturer and model are joined and lowercased before the substring test, e.g.
        // "Maker_KINDLE Tab" becomes "maker_kindle tab", which matches.
        boolean amazonDevice = (Build.MANUFACTURER + "_" + Build.MODEL).toLowerCase().contains("kindle");
        if (!active) {
            active = true;
            // A null text becomes "", so setText below never gets null.
            if (text == null) {
                initialText = "";
            } else {
                initialText = text;
            }
            if (amazonDevice) {
                // field must be non-null. Matching is by substring, so "password2" also gets the
                // masked type. This branch adds the multi-line flag and has no separate username
                // case.
                if (field.contains("password")) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                }
            } else {
                if (field.contains("password")) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else if (field.contains("username")) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
            fieldName = field;
            editText.setHint(hint);
            editText.setText(initialText);
            // The input type, hint and text are set above; showing the panel itself happens on the
            // UI thread in ShowKeyboardTask.
            GLLiveActivity.currentActivity.runOnUiThread(new GLLiveActivity$ShowKeyboardTask(this));
        }
    }
}
