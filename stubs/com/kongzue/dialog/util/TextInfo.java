// Stand-in for Kongzue DialogV3's TextInfo (com.kongzue.dialog; text style), written from the callers.
package com.kongzue.dialog.util;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

public class TextInfo {
    private boolean bold;
    private int fontColor = 1;
    private int fontSize = -1;
    private int gravity = -1;

    public TextInfo setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public TextInfo setFontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    /** In sp. */
    public TextInfo setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextInfo setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    void apply(TextView view) {
        if (view == null) return;
        view.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        if (fontColor != 1) view.setTextColor(fontColor);
        if (fontSize > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        if (gravity != -1) view.setGravity(gravity);
    }
}
