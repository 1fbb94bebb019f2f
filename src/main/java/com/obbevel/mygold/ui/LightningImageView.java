/*
 * Draws a soft white band that sweeps left to right over the image in an endless loop.
 * onSizeChanged builds a diagonal gradient half the view's width. An animator created on attach
 * moves progress from 0 to 1 and invalidates on each step. onDraw shifts the gradient by progress
 * and paints it over the picture. A progress of -1 means no band; it is set on detach, and onDraw
 * skips drawing until the animator reports again.
 */
package com.obbevel.mygold.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with a flash of light sweeping across it over and over, to mark a "hot" entry. The
 * sweep runs while the view is attached and visible.
 */
public class LightningImageView extends AppCompatImageView {
    private final Paint lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix lightMatrix = new Matrix();
    private LinearGradient lightGradient;
    private ValueAnimator animator;
    /**
     * Negative means nothing to draw; 0 to 1 is the sweep position.
     */
    private float progress = -1f;

    public LightningImageView(Context context) {
        super(context);
    }

    public LightningImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightningImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width would give a gradient with no length, so the shader keeps its last gradient
        // until the width is positive.
        if (w > 0) {
            lightGradient = new LinearGradient(0, 0, w / 2f, h,
                    new int[]{0x00FFFFFF, 0x99FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP);
            lightPaint.setShader(lightGradient);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lightGradient == null || progress < 0f) {
            return;
        }
        float width = getWidth();
        // Width 200: at progress 0 the band spans x -100 to 0, just off the left edge; at progress
        // 1 it starts at x 200, just off the right edge; the 1.5 factor carries it fully across.
        lightMatrix.setTranslate(-width / 2f + progress * width * 1.5f, 0);
        lightGradient.setLocalMatrix(lightMatrix);
        canvas.drawRect(0, 0, width, getHeight(), lightPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1200);
            // The start delay comes before the first sweep only; the repeats follow one another
            // with no pause.
            animator.setStartDelay(600);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidate();
            });
        }
        // Runs on every attach, so the sweep starts again each time the view comes back on screen.
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        // Cleared so a reattached view draws no band from the old position before the animator's
        // first update.
        progress = -1f;
        super.onDetachedFromWindow();
    }
}
