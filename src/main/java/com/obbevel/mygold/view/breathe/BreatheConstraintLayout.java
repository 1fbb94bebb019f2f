/*
 * Wraps ShapeConstraintLayout with a breathing animation that BreatheHelper builds for this view.
 * The AnimatorSet is created lazily on the first startBreathe and kept in breatheAnimator. Window
 * attach and detach then restart or cancel it, but only once it exists, so a layout that never
 * started breathing stays still.
 */
package com.obbevel.mygold.view.breathe;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obbevel.mygold.view.baseView.ShapeConstraintLayout;

import lib.base.app.view.breathe.Breathable;
import lib.base.app.view.breathe.BreatheHelper;

public class BreatheConstraintLayout extends ShapeConstraintLayout implements Breathable {

    public BreatheConstraintLayout(Context context) {
        this(context, null);
    }

    public BreatheConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BreatheConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnimatorSet breatheAnimator;

    public void stopBreathe() {
        if (breatheAnimator != null) {
            breatheAnimator.cancel();
        }
    }

    /**
     * Reuses the cached set, so repeated calls restart one animator rather than stacking new ones.
     */
    public void startBreathe() {
        if (breatheAnimator == null)
            breatheAnimator = createBreatheAnimator(this);
        breatheAnimator.start();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a breath that was begun before the view left the window.
        if (breatheAnimator != null)
            startBreathe();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (breatheAnimator != null)
            stopBreathe();
    }

    @Override
    public AnimatorSet createBreatheAnimator(View view) {
        return BreatheHelper.createAnimatorSet(this, view);
    }

}
