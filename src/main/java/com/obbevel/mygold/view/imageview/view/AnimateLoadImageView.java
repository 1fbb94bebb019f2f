/*
 * Image view that runs a caller-supplied AnimatorSet while it is attached to a window: attaching
 * starts it and detaching ends it.
 */
package com.obbevel.mygold.view.imageview.view;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class AnimateLoadImageView extends LoadImageView {

    public AnimateLoadImageView(Context context) {
        super(context);
    }

    public AnimateLoadImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimateLoadImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnimatorSet animatorSet;

    /**
     * Uses end() rather than cancel(), so the animated properties jump to their final values when
     * the view is detached.
     */
    public void endAnimation() {
        if (animatorSet != null)
            animatorSet.end();
    }

    public void startAnimation() {
        if (animatorSet != null)
            animatorSet.start();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        endAnimation();
    }

    /**
     * Only stores the set; it first runs on the next attach or an explicit startAnimation call.
     */
    public void setAnimatorSet(AnimatorSet animatorSet) {
        this.animatorSet = animatorSet;
    }
}
