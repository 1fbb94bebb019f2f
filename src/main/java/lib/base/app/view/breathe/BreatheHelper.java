/*
 * Builds an AnimatorSet, without starting it, that scales a view on both axes together. The caller
 * must start it and cancel it.
 */
package lib.base.app.view.breathe;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * The breathing pulse: the view grows to 108 % and back, over and over, one breath per second.
 */
public class BreatheHelper {

    public static AnimatorSet createAnimatorSet(Breathable host, View view) {
        // Each cycle runs 1 → 1.08 → 1, so repeats join without a jump. The 1000 ms set on the
        // AnimatorSet applies to both children, so each breath lasts one second and repeats until
        // cancelled.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.08f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.08f, 1f);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(1000);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        return set;
    }
}
