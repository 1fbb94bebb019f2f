/*
 * Builds property animators for views but never starts them. Each method creates ObjectAnimators
 * on named View properties. Paired X and Y animators are grouped with play().with() in an
 * AnimatorSet so they run together. The caller must start and cancel what is returned, and the
 * infinite variants keep running until cancelled.
 */
package app.util3;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimatorUtils {

    /**
     * Scale swings between 1.05 and 0.95; with REVERSE and INFINITE each 400 ms leg plays forward
     * and then back, so one full breath takes 800 ms.
     */
    public static AnimatorSet breathe(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.05f, 0.95f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.05f, 0.95f);
        scaleXAnim.setRepeatMode(ObjectAnimator.REVERSE);
        scaleYAnim.setRepeatMode(ObjectAnimator.REVERSE);
        scaleXAnim.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYAnim.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXAnim.setDuration(400);
        scaleYAnim.setDuration(400);
        animatorSet.play(scaleXAnim).with(scaleYAnim);
        return animatorSet;
    }

    /**
     * Each cycle runs normalScale to bigScale and back inside one animator, so no REVERSE mode is
     * needed. The set's duration overrides both children, making duration the length of one whole
     * pulse; e.g. (1.2f, 1f, 1000) peaks at 1.2 after 500 ms.
     */
    public static AnimatorSet pulse(View view, float bigScale, float normalScale, long duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", normalScale, bigScale, normalScale);
        scaleXAnim.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", normalScale, bigScale, normalScale);
        scaleYAnim.setRepeatCount(ObjectAnimator.INFINITE);
        animatorSet.play(scaleXAnim).with(scaleYAnim);
        animatorSet.setDuration(duration);
        return animatorSet;
    }

    public static ObjectAnimator spin(View view) {
        // Stops one degree short of a full turn, since 360 and 0 show the same angle. Over 4000 ms
        // with a linear interpolator, the view turns at a steady 89.75 degrees per second.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION.getName(), 0, 359.0f);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(4000);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    public static AnimatorSet translateTo(View view, long duration, int transX, int transY) {
        AnimatorSet set = new AnimatorSet();
        // Each animation starts from the view's current translation, so consecutive calls continue
        // from where the last one left the view instead of jumping back.
        ObjectAnimator translateX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X.getName(), view.getTranslationX(), transX);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y.getName(), view.getTranslationY(), transY);
        set.play(translateX).with(translateY);
        set.setDuration(duration);
        return set;
    }

    public static AnimatorSet scaleBetween(View view, float scaleXToVal, float scaleYToVal, long duration) {
        AnimatorSet set = new AnimatorSet();
        // Both axes animate from scaleXToVal to scaleYToVal, so the two arguments act as the
        // shared start and end scale; e.g. (0.5f, 1f) grows the view from half to full size on
        // both axes.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X.getName(), scaleXToVal, scaleYToVal);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y.getName(), scaleXToVal, scaleYToVal);
        set.play(scaleX).with(scaleY);
        set.setDuration(duration);
        return set;
    }

    public static AnimatorSet scaleIn(View view, long duration) {
        AnimatorSet set = new AnimatorSet();
        // Starting at scale 0 hides the view on the first frame, and it then grows to its full
        // size.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f);
        set.play(scaleX).with(scaleY);
        set.setDuration(duration);
        return set;
    }

    public static AnimatorSet scaleOut(View view, long duration) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X.getName(), 1.0f, 0.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y.getName(), 1.0f, 0.0f);
        set.play(scaleX).with(scaleY);
        set.setDuration(duration);
        return set;
    }

    public static ObjectAnimator alphaAnimator(View view, long duration, float... alpha) {
        // The alpha values are keyframes passed through unchanged. A single value animates from
        // the current alpha to that value, and two or more values play in order; e.g. (300, 0f,
        // 1f) fades in over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA.getName(), alpha);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    public static ObjectAnimator translateAxis(View target, int axis, int repeatCount, long duration, float... value) {
        // An axis of 1 selects translationX and any other value selects translationY. repeatCount
        // is used as given, so ObjectAnimator.INFINITE loops until cancelled.
        String propertyName = axis == 1 ? View.TRANSLATION_X.getName() : View.TRANSLATION_Y.getName();
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, propertyName, value);
        animator.setRepeatCount(repeatCount);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        return animator;
    }

    public static ObjectAnimator translateY(View target, long duration, float from, float to) {
        // setDuration returns the same animator, so creating the animator and setting its duration
        // fit in one expression.
        return ObjectAnimator.ofFloat(target, View.TRANSLATION_Y.getName(), from, to).setDuration(duration);
    }
}
