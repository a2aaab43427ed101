package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.text.InputFilter;
import android.text.Spanned;

final class AlphaNumericFilter implements InputFilter {

    @Override
    public final CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {

        for(int i = start; i < end; i++) {
            final char ci = source.charAt(i);
            // Returning "" drops the entire insertion, so pasting "ab-c" inserts nothing;
            // returning null accepts the source unchanged.
            if(ci < 0 || ci >= 256 || !(Character.isLetterOrDigit(ci) || ci == '_')) {
                return "";
            }
        }
        return null;
    }
}
