/*
 * Runs an animated dialog body that counts a number from startValue to endValue. onBind takes the
 * views and scales the content in, and CountStartListener then calls countUp. CountEndListener
 * calls fadeOut one second after the count ends, and DismissListener dismisses the stored
 * CustomDialog. The listeners read the public view and dialog fields, so onBind must run before
 * any of them fire.
 */
package com.obbevel.kdvideo.invite;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obbevel.jinmiao.R;

import app.text.StyledTextBuilder;
import app.util2.ThemeResolver;
import app.util3.AnimatorUtils;
import com.kongzue.dialog.v3.CustomDialog;

public class CountDialog implements CustomDialog.OnBindView {
    private final int startValue;
    private final int endValue;

    private final InviteActivity activity;
    public ConstraintLayout contentLayout;
    public TextView numView;
    public TextView unitView;
    /**
     * Holds the current scale animator; fadeOut replaces the scale-in one.
     */
    public AnimatorSet animator;
    public StyledTextBuilder countText;
    public CustomDialog dialog;

    public CountDialog(InviteActivity activity, int startValue, int endValue) {
        this.activity = activity;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    @Override
    public void onBind(CustomDialog dialog, View customView) {
        this.dialog = dialog;
        contentLayout = customView.findViewById(R.id.cl_dialog_content);
        numView = customView.findViewById(R.id.tv_num);
        unitView = customView.findViewById(R.id.tv_unit);
        fadeIn();
    }

    public final void fadeIn() {
        animator = AnimatorUtils.scaleIn(contentLayout, 500);
        animator.addListener(new CountStartListener(this));
        animator.start();
    }

    public final void countUp() {
        // Counts over 1000 ms whatever the range; e.g. 5 to 15 shows the integers the animator
        // passes through and ends on 15.
        ValueAnimator countAnimator = ObjectAnimator.ofInt(startValue, endValue);
        countAnimator.setDuration(1000);
        countAnimator.addUpdateListener(valueAnimator -> updateNumber(valueAnimator));
        countAnimator.addListener(new CountEndListener(this));
        countAnimator.start();
    }

    private void updateNumber(ValueAnimator valueAnimator) {
        // Rebuilds the styled text on every frame from the animated Integer, using the activity's
        // theme typeface.
        countText = StyledTextBuilder.newBuilder().text("" + valueAnimator.getAnimatedValue()).typeface(ThemeResolver.get(activity).getTypeface()).build();
        if(numView != null) {
            numView.setText(countText);
        }
    }

    public final void fadeOut() {
        animator = AnimatorUtils.scaleOut(contentLayout, 200);
        animator.addListener(new DismissListener(this));
        animator.start();
    }
}
