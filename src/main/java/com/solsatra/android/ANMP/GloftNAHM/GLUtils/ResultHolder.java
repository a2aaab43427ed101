package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import java.util.ArrayList;

public final class ResultHolder {
    /**
     * Starts as null, unlike list, which starts as an empty ArrayList.
     */
    private String value = null;
    private ArrayList<String> list = new ArrayList<String>();
    private boolean enabled = false;
    private String label = "";
    private int code = 0;

    @SuppressWarnings("unused")
    private void setValue(final String value) {
        this.value = value;
    }

    @SuppressWarnings("unused")
    private void setList(final ArrayList<String> list) {
        this.list = list;
    }

    @SuppressWarnings("unused")
    private String getValue() {
        return this.value;
    }

    @SuppressWarnings("unused")
    private ArrayList<String> getList() {
        return this.list;
    }

    @SuppressWarnings("unused")
    public final boolean isEnabled() {
        return this.enabled;
    }

    @SuppressWarnings("unused")
    public final String getLabel() {
        return this.label;
    }

    @SuppressWarnings("unused")
    public final int getCode() {
        return this.code;
    }
}
