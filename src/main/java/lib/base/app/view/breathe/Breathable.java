/*
 * Defines one method that builds the pulsing animator set for a given view.
 */
package lib.base.app.view.breathe;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * A view that can pulse ("breathe") to draw attention.
 */
public interface Breathable {
    AnimatorSet createBreatheAnimator(View view);
}
