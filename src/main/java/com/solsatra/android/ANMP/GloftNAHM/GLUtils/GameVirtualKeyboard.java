/*
 * Sets up the game's text-entry keyboard: the constructor makes the IME action Done and sends
 * editor actions to a KeyboardActionListener, while setInputConfig hands the engine's password,
 * length and mode settings to an InputConfigurer.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.app.Activity;
import android.text.InputFilter;
import android.view.inputmethod.EditorInfo;

/**
 * The game's keyboard: a VirtualKeyboard whose IME action is Done, with the input rules the engine
 * sets through setInputConfig.
 */
public class GameVirtualKeyboard extends VirtualKeyboard {
	/**
	 * Shared filter instances, built once when the class loads rather than once per keyboard.
	 */
	static InputFilter alphaNumericFilter = new AlphaNumericFilter();
	static InputFilter digitsOnlyFilter = new DigitsOnlyFilter();

	public GameVirtualKeyboard(final Activity a) {
		super(a);
		setImeOptions(EditorInfo.IME_ACTION_DONE);
		setOnEditorActionListener(new KeyboardActionListener(this));
	}

	/** Engine entry: inputMode is ResponseCodes.MODE_SINGLE (letters, digits, _) or MODE_DOUBLE (digits). */
	public static void setInputConfig(final boolean password, final int maxLength, final int inputMode) {
		// The engine may call from any thread, but views may only be changed on the UI thread, so
		// the settings are posted there instead of being applied here.
		activityRef.get().runOnUiThread(new InputConfigurer(password, maxLength, inputMode));
	}
}
