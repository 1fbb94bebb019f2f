/*
 * Gives a LinearLayout a ShapeHelper built with this view during field initialisation, after the
 * super constructor returns. Callers configure it through getHelper.
 */
package com.obbevel.mygold.view.baseView;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.LinearLayout;

import app.widget.shape.ShapeHelper;

/**
 * A linear layout whose background is a shape (corners, fill, stroke) drawn by its ShapeHelper.
 */
public class ShapeLinearLayout extends LinearLayout {
    private final ShapeHelper helper = new ShapeHelper(this);

    public ShapeLinearLayout(Context context) {
        super(context);
    }

    public ShapeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always the same helper instance for the lifetime of this view.
     */
    public ShapeHelper getHelper() {
        return helper;
    }
}
