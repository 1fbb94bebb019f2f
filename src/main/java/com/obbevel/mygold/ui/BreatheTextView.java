/*
 * Runs a looping pulse animation on a text view and keeps it going across window detach and
 * attach. startBreathe builds the animator once, on first use, and starts it; stopBreathe cancels
 * it. The breathing flag holds what the caller asked for, so onAttachedToWindow can start the
 * pulse again after onDetachedFromWindow cancelled it.
 */
package com.obbevel.mygold.ui;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.util3.AnimatorUtils;

/**
 * A text button that can pulse ("breathe") to draw the eye. The pulse stops while the view is off
 * the window and resumes when it comes back.
 */
public class BreatheTextView extends AppCompatTextView {
    private AnimatorSet breatheAnimator;
    /**
     * Set only by startBreathe and stopBreathe; detaching leaves it alone, so it still says
     * whether the pulse should run.
     */
    private boolean breathing = false;

    public BreatheTextView(Context context) {
        super(context);
    }

    public BreatheTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BreatheTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startBreathe() {
        breathing = true;
        // The animator is built once and reused, so repeated calls never stack several animations
        // on this view.
        if (breatheAnimator == null) {
            breatheAnimator = AnimatorUtils.breathe(this);
        }
        if (!breatheAnimator.isStarted()) {
            breatheAnimator.start();
        }
    }

    public void stopBreathe() {
        breathing = false;
        if (breatheAnimator != null) {
            breatheAnimator.cancel();
        }
        // cancel stops the animation where it stands, so the scale is put back by hand in case the
        // pulse left the view enlarged or shrunk.
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when the caller has not since called stopBreathe and an animator exists,
        // meaning startBreathe ran at least once.
        if (breathing && breatheAnimator != null && !breatheAnimator.isStarted()) {
            breatheAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // breathing stays true here, so the next attach brings the pulse back.
        if (breatheAnimator != null) {
            breatheAnimator.cancel();
        }
    }
}
