/*
 * A single barrage bubble with an avatar and an HTML message that slides across the screen from
 * right to left. showBarrage cancels any running scroll and any pending end callback, fills the
 * views, then posts the start so the view has been laid out and getWidth is real. When the
 * 10-second scroll ends, the view turns invisible and animationEndRunnable runs 1200 ms later, so
 * a caller can chain the next message. Detaching from the window resets the view to GONE.
 */
package com.obbevel.kdvideo.answer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.barrage.BarrageModel;
import com.obbevel.mygold.view.baseView.ShapeConstraintLayout;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

import app.util2.ScreenUtils;

public class SimpleBarrageView extends ShapeConstraintLayout {


    /**
     * Callback supplied by the caller and run 1200 ms after each scroll ends; it may be null.
     */
    public Runnable animationEndRunnable;

    public LoadImageView avatarImage;
    public TextView messageText;

    /**
     * The pending delayed post from scheduleAnimationEnd. It is kept so resetState and showBarrage
     * can remove it before it fires.
     */
    public Runnable hideRunnable;

    /**
     * The current scroll animator, or null when no scroll is running.
     */
    public ObjectAnimator animator;

    public SimpleBarrageView(Context context) {
        this(context,null);
    }

    public SimpleBarrageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SimpleBarrageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as the parent attaches the layout's children directly to this view.
        View   view =LayoutInflater.from(context).inflate(R.layout.view_simple_barrage,this);
        avatarImage = view.findViewById(R.id.img_barrage);
        messageText = view.findViewById(R.id.tv_barrage);;
    }

    public void setAnimationEndRunnable(Runnable animationEndRunnable) {
        this.animationEndRunnable = animationEndRunnable;
    }

    private void runAnimationEndCallback() {
        if (animationEndRunnable != null) {
            animationEndRunnable.run();
        }
    }

    /**
     * Cancelling the animator fires onAnimationEnd, which posts a fresh hideRunnable. That is why
     * removeCallbacks must come after the cancel: it removes that new post too, so the end
     * callback does not run after a reset.
     */
    public void resetState() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (hideRunnable != null) {
            removeCallbacks(hideRunnable);
        }
        setVisibility(View.GONE);
    }

    public void showBarrage(BarrageModel barrageModel) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        if (hideRunnable != null) {
            removeCallbacks(hideRunnable);
        }
        // INVISIBLE rather than GONE keeps the view in layout, so it still has a width when the
        // posted start reads getWidth.
        setVisibility(View.INVISIBLE);

        avatarImage.setImage(barrageModel.avatar);
        // The message is parsed as HTML, so markup in it is rendered rather than shown as plain
        // text.
        messageText.setText(Html.fromHtml(barrageModel.message));

        post(new Runnable() {
            @Override
            public void run() {
                startAnimationFor(SimpleBarrageView.this);
            }
        });
    }

    /**
     * A static entry point used by the posted Runnable.
     */
    public static void startAnimationFor(SimpleBarrageView simpleBarrageView) {
        simpleBarrageView.runScrollAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels the scroll and any pending callback, so nothing keeps running on a
        // view that is off screen.
        Log.i("barrage", "onDetachedFromWindow: 关闭字幕");
        resetState();
    }

    public static void scheduleAnimationEndFor(SimpleBarrageView simpleBarrageView) {
        simpleBarrageView.scheduleAnimationEnd();
    }

    /**
     * Sets the field and returns the same animator, so it can be assigned and chained in one
     * expression.
     */
    public static ObjectAnimator setAnimatorFor(SimpleBarrageView simpleBarrageView, ObjectAnimator animator) {
        simpleBarrageView.animator = animator;
        return animator;
    }

    public final void scheduleAnimationEnd() {
        // The runnable is stored before posting so removeCallbacks can find this exact instance.
        hideRunnable = () ->runAnimationEndCallback();
        postDelayed(hideRunnable, 1200);
    }

    // Scrolls the barrage from the right screen edge until it leaves on the left
    public final void runScrollAnimation() {


        // Example: with a 1080 px screen and a 400 px view, translationX goes from 1480 to -400,
        // covering 1880 px in 10 s at constant speed under the linear interpolator.
        animator = setAnimatorFor(this,ObjectAnimator.ofFloat(this, View.TRANSLATION_X.getName(), ScreenUtils.getScreenWidth(getContext()) + getWidth(), -getWidth()));
        animator.setDuration(10000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view stays invisible until the first frame, so it never flashes at its
                // untranslated position.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs when the animation is cancelled, so resetState and showBarrage
                // always trigger this path before they remove the callback.
                setVisibility(View.INVISIBLE);
                scheduleAnimationEndFor(SimpleBarrageView.this);
                // Clearing the field means later cancel paths skip an animator that has already
                // finished.
                setAnimatorFor(SimpleBarrageView.this,null);
            }
               });
        animator.start();

    }
}
