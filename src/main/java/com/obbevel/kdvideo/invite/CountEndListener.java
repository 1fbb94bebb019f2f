/*
 * Reacts to the count-up animator: it shows the unit label when counting starts, and when counting
 * ends it posts fadeOut on numView with a one-second pause so the final number stays visible.
 */
package com.obbevel.kdvideo.invite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class CountEndListener extends AnimatorListenerAdapter {

    private final CountDialog dialog;

    public CountEndListener(CountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if(dialog.numView != null) {
            dialog.numView.postDelayed(() -> fadeOutDelayed(), 1000);
        }
    }

    private void fadeOutDelayed(){
        dialog.fadeOut();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        dialog.unitView.setVisibility(View.VISIBLE);
    }
}
