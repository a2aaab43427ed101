package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects the whole inserted chunk on the first non-digit; null keeps the input as typed.
 */
final class DigitsOnlyFilter implements InputFilter {

    @Override
    public final CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {

        for(int i = start; i < end; i++) {
            if(!Character.isDigit(source.charAt(i))) {
                return "";
            }
        }
        return null;
    }
}
