/*
 * Measures an image so its height follows the width it is given, at the drawable's own aspect
 * ratio. When there is no drawable, or its intrinsic size is unknown, it falls back to the normal
 * image view measuring.
 */
package com.obbevel.mygold.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image whose height follows its width so that the picture keeps its own aspect ratio (video
 * thumbnails of any size).
 */
public class ResizableImageView extends AppCompatImageView {

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // An intrinsic size of -1 or 0 means the drawable has no fixed size, and the ratio cannot
        // be worked out.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The width is taken from the spec's size whatever its mode, so an UNSPECIFIED width of 0
        // gives a height of 0.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Width 1080 with a 1280 by 720 picture: 1080 * 720 / 1280 = 607.5, rounded up to 608.
        int height = (int) Math.ceil(width * (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        // Only an AT_MOST height limits the result; with EXACTLY or UNSPECIFIED the height still
        // comes from the ratio.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST) {
            height = Math.min(height, View.MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }
}
