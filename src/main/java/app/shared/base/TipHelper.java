/*
 * Builds a TextView with the icon on its left and places it centred above the anchor inside the
 * activity's content FrameLayout. It rises and fades out over 1.2 seconds and is removed when the
 * animation ends. Each call adds its own view, so tips shown together overlap rather than replace
 * each other.
 */
package app.shared.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;


/**
 * An icon with a text that rises from the anchor and fades out, over the activity's content.
 */
public class TipHelper {

    public static void showWithIcon(Activity activity, String text, View anchor, int icon) {
        if (activity == null || activity.isFinishing() || anchor == null || TextUtils.isEmpty(text)) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Margins position a child this way only in a FrameLayout, so any other content root gets
        // no tip.
        if (!(content instanceof FrameLayout)) return;
        float density = activity.getResources().getDisplayMetrics().density;

        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setShadowLayer(2 * density, 0, 1 * density, 0x80000000);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        label.setCompoundDrawablePadding((int) (4 * density));
        // Measured before it is added so its size is known for centring; UNSPECIFIED lets it take
        // its natural size.
        label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int[] anchorPos = new int[2];
        int[] contentPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        content.getLocationInWindow(contentPos);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Window coordinates are made relative to the content view and the label is centred on the
        // anchor. Example: anchor at x 300 and 100 wide, content at x 0, label 60 wide gives a
        // left margin of 320.
        lp.leftMargin = Math.max(0, anchorPos[0] - contentPos[0] + (anchor.getWidth() - label.getMeasuredWidth()) / 2);
        // Sits just above the anchor's top edge; near the top of the screen it is clamped to 0 and
        // overlaps the anchor.
        lp.topMargin = Math.max(0, anchorPos[1] - contentPos[1] - label.getMeasuredHeight());
        content.addView(label, lp);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(label, View.TRANSLATION_Y, 0, -60 * density),
                ObjectAnimator.ofFloat(label, View.ALPHA, 1f, 1f, 0f));
        set.setDuration(1200);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the label at the end keeps finished tips from piling up in the content
                // view.
                content.removeView(label);
            }
        });
        set.start();
    }
}
