package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Marks the keyboard hidden, then hides the IME only when a view was focused by an earlier show.
 */
final class HideKeyboardRunnable implements Runnable {
	
	public final void run() {
		VirtualKeyboard.keyboardVisible = false;
        if (VirtualKeyboard.getInstance().focusedView != null) {		
        	InputMethodManager imm = (InputMethodManager) VirtualKeyboard.activityRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(VirtualKeyboard.getInstance().focusedView.getWindowToken(), 0);
        	// The selection is reset before focus is dropped, so the next show starts clean.
        	VirtualKeyboard.getInstance().setSelection(0);
        	VirtualKeyboard.getInstance().clearFocus();
        }  
        				
	}
}
