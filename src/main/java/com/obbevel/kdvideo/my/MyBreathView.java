/*
 * Text view that can run a breathing animation from AnimatorUtils.breathe. The animator set is
 * created on the first startBreathing call and restarted on later calls.
 */
package com.obbevel.kdvideo.my;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.obbevel.mygold.view.baseView.ShapeTextView;

import app.util3.AnimatorUtils;

public class MyBreathView extends ShapeTextView {

    public AnimatorSet breathAnimator;

    public MyBreathView(Context context) {
        this(context, null);
    }

    public void startBreathing() {
        // Created only once, so repeated calls restart the same set instead of stacking new
        // animators.
        if (breathAnimator == null) {
            breathAnimator = AnimatorUtils.breathe(this);
        }
        breathAnimator.start();
    }

    public MyBreathView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyBreathView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
