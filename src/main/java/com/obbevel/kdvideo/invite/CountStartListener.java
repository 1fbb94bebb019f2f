/*
 * Links the scale-in animator to the count: the content turns visible as scaling begins, and
 * countUp starts only after scale-in ends.
 */
package com.obbevel.kdvideo.invite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class CountStartListener extends AnimatorListenerAdapter {
    private final CountDialog dialog;

    public CountStartListener(CountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        dialog.countUp();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        dialog.contentLayout.setVisibility(View.VISIBLE);
    }
}
