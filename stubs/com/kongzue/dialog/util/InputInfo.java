// Stand-in for Kongzue DialogV3's InputInfo (com.kongzue.dialog; input settings), written from the callers.
package com.kongzue.dialog.util;

import android.text.InputFilter;
import android.widget.EditText;

public class InputInfo {
    private int maxLength;
    private boolean multipleLines;

    public InputInfo setMAX_LENGTH(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public InputInfo setMultipleLines(boolean multipleLines) {
        this.multipleLines = multipleLines;
        return this;
    }

    void apply(EditText edit) {
        if (maxLength > 0) edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        edit.setSingleLine(!multipleLines);
    }
}
