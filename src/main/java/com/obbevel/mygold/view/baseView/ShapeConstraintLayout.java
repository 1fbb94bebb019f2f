/*
 * Gives a ConstraintLayout a ShapeHelper that is built with this view during field initialisation,
 * which runs after the super constructor returns. Callers get the helper through getHelper and
 * configure it there.
 */
package com.obbevel.mygold.view.baseView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.widget.shape.ShapeHelper;

/**
 * A constraint layout whose background is a shape (corners, fill, stroke) drawn by its ShapeHelper.
 */
public class ShapeConstraintLayout extends ConstraintLayout {
    private final ShapeHelper helper = new ShapeHelper(this);

    public ShapeConstraintLayout(Context context) {
        super(context);
    }

    public ShapeConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always the same helper instance for the lifetime of this view.
     */
    public ShapeHelper getHelper() {
        return helper;
    }
}
