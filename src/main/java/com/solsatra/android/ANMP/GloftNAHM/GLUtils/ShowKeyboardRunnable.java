package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.content.Context;
import android.text.InputType;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable implements Runnable {
	final VirtualKeyboard keyboard;
	final View view;
	final String text;

	ShowKeyboardRunnable(final VirtualKeyboard keyboard, final View view, final String text) {
		this.keyboard = keyboard;
		this.view = view;
		this.text = text;
	}
	
	public final void run() {
		keyboard.setCursorVisible(true);
		keyboard.focusedView = this.view;
		VirtualKeyboard.keyboardVisible = true; 
		InputMethodManager imm = (InputMethodManager) 
				VirtualKeyboard.activityRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);    		
		imm.showSoftInput(keyboard.focusedView, InputMethodManager.SHOW_FORCED);
		
		
		// On devices whose name contains a specific model string, single-line entries are switched
		// to visible-password text with a single-line transformation, overriding what
		// InputConfigurer chose.
		if (VirtualKeyboard.forceSingleLine
				&& Device.getDeviceName().toUpperCase().indexOf("ADR6400") >= 0) {
			VirtualKeyboard.getInstance().setInputType(
					InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			VirtualKeyboard.getInstance().setTransformationMethod(
					SingleLineTransformationMethod.getInstance());
		}
		// Setting the text fires onTextChanged, which forwards the text to native code. The cursor
		// then goes after the last character, so "abc" leaves it at 3.
		keyboard.setText(text);
		keyboard.setSelection(keyboard.getText().length());
		
		keyboard.requestFocus();
	}
}
