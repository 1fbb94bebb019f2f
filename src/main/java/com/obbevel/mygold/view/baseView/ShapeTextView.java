/*
 * Gives an AppCompatTextView a ShapeHelper built with this view during field initialisation, after
 * the super constructor returns. Callers configure it through getHelper.
 */
package com.obbevel.mygold.view.baseView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.widget.shape.ShapeHelper;

/**
 * A text view whose background is a shape (corners, fill, stroke) drawn by its ShapeHelper.
 */
public class ShapeTextView extends AppCompatTextView {
    private final ShapeHelper helper = new ShapeHelper(this);

    public ShapeTextView(Context context) {
        super(context);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always the same helper instance for the lifetime of this view.
     */
    public ShapeHelper getHelper() {
        return helper;
    }
}
