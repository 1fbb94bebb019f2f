/*
 * Ends the dialog after the scale-out animator: the content is hidden first, then the CustomDialog
 * stored during onBind is dismissed if one was bound.
 */
package com.obbevel.kdvideo.invite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class DismissListener extends AnimatorListenerAdapter {

    private final CountDialog dialog;

    public DismissListener(CountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        dialog.contentLayout.setVisibility(View.GONE);
        if(dialog.dialog != null) {
            dialog.dialog.doDismiss();
        }
    }

}
