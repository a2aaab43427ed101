package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class KeyboardActionListener implements TextView.OnEditorActionListener {
	final GameVirtualKeyboard keyboard;

	KeyboardActionListener(final GameVirtualKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			VirtualKeyboard.getInstance().clearFocus();
			VirtualKeyboard.getInstance().setSelection(0);
		    VirtualKeyboard.HideKeyboard();
		}

		// Returning false leaves the action unconsumed, so the default editor handling still runs.
		return false; 
	}
}
