package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;

final class InputConfigurer implements Runnable {
	final boolean password;
	final int maxLength;
	final int inputMode;

	InputConfigurer(final boolean password, final int maxLength, final int inputMode) {
		this.password = password;
		this.maxLength = maxLength;
		this.inputMode = inputMode;
	}

	public final void run() {
		// Non-password entries are marked single-line; ShowKeyboardRunnable reads this flag when
		// it opens the keyboard.
		VirtualKeyboard.forceSingleLine = !this.password;

		int filterCount = 0;
		final VirtualKeyboard kb = VirtualKeyboard.getInstance();

		// Sizes the filter array first: one slot for a length cap when maxLength > 0 and one for a
		// character filter in MODE_SINGLE or MODE_DOUBLE. For example, maxLength 8 with
		// MODE_DOUBLE gives two filters, length first, then digits.
		if(this.maxLength > 0) {
			filterCount++;
		}

		if((this.inputMode == ResponseCodes.MODE_SINGLE) || (this.inputMode == ResponseCodes.MODE_DOUBLE)) {
			filterCount++;
		}

		if(filterCount > 0) {
			int currentIndex = 0;
			final InputFilter[] inputFilters = new InputFilter[filterCount];

			if(this.maxLength > 0) {
				inputFilters[currentIndex] = new InputFilter.LengthFilter(this.maxLength);
				currentIndex++;
			}

			if(this.inputMode == ResponseCodes.MODE_SINGLE) {
				inputFilters[currentIndex] = GameVirtualKeyboard.alphaNumericFilter;
			} else if(this.inputMode == ResponseCodes.MODE_DOUBLE) {
				inputFilters[currentIndex] = GameVirtualKeyboard.digitsOnlyFilter;
			}
			kb.setFilters(inputFilters);
		} else {
			// An empty array removes any filters left over from an earlier configuration.
			kb.setFilters(new InputFilter[0]);
		}

		// Numeric mode ignores the password flag. Text modes use the password variation with
		// masking when password is set, and otherwise a visible-password variation shown
		// single-line.
		if(this.inputMode == ResponseCodes.MODE_DOUBLE) {
		    kb.setInputType(InputType.TYPE_CLASS_NUMBER);
		    kb.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		} else {
		    if(this.password) {
		        kb.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		        kb.setTransformationMethod(PasswordTransformationMethod.getInstance());
		    } else {
		        kb.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		        kb.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		    }
		}
	}
}
