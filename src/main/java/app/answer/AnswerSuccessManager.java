/*
 * Shows a success or reward overlay on top of an activity, reusing one lazily created
 * AnswerSuccessAnimateView held by a process-wide singleton. showSuccess and showReward first
 * check that the activity is alive. They then go straight to showAnimation, or, when the device
 * channel is "ad", first show a confirm popup whose runnable starts the animation. showAnimation
 * moves the shared view into the activity's decor view, records that parent in the view's
 * frameLayout field, fills the view through showResult and, on a true result, plays it. When
 * playback ends, the per-call onFinish runs, then the shared callback set by setCallback.
 */
package app.answer;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.obbevel.kdvideo.answer.view.AnswerSuccessAnimateView;
import com.obbevel.kdvideo.answer.view.RewardConfirmView;
import com.obbevel.mygold.Application;

import app.util2.ActivityUtils;
import app.util2.DeviceInfo;
import app.ResultCallback;
import com.lxj.xpopup.XPopup;

public class AnswerSuccessManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AnswerSuccessManager instance = null;

    /**
     * Single overlay view shared by every activity; it is moved between decor views rather than
     * recreated.
     */
    private AnswerSuccessAnimateView animateView;
    /**
     * One listener for all plays: it receives true after each finished animation until replaced,
     * and a null value just skips the notification.
     */
    private ResultCallback<Boolean> callback;

    public static AnswerSuccessManager getInstance() {
        if (instance == null) {
            synchronized (AnswerSuccessManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new AnswerSuccessManager();
                }
            }
        }
        return instance;
    }

    private void ensureView() {
        if (animateView == null) {
            // Built with the application context, since the same view is reused across activities.
            animateView = new AnswerSuccessAnimateView(Application.get());
        }
    }

    public void setCallback(ResultCallback<Boolean> callback) {
        this.callback = callback;
    }

    private void removeFromParent(ViewGroup currentParent, View view) {
        // Null arguments are ignored, and the view is removed only when the given group is really
        // its current parent, so a stale recorded parent leaves the view where it is.
        if (currentParent == null || view == null) {
            return;
        }
        if (view.getParent() == currentParent) {
            currentParent.removeView(view);
        }
    }


    public void showSuccess(@NonNull Activity activity, String name, int[] background) {

        // Plain success: empty title colour and reward texts, no subtitle gradient and no finish
        // action.
        showReward(activity, name, "", background, "", "", null, null);
    }

    public void showReward(@NonNull Activity activity, String title, String titleColor, int[] background, String rewardTitle, String rewardSubtitle, int[] rewardSubtitleGradientColor, Runnable onFinish) {
        // An activity that ActivityUtils.isAlive rejects gets neither popup nor animation.
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        String channel = DeviceInfo.getChannel(activity);
        // 渠道为 ad 时先弹出确认弹窗，确认后再播放动画
        if (TextUtils.equals(channel, "ad")) {
            // Back presses and outside touches cannot close this popup, so closing it is left to
            // RewardConfirmView, whose runnable starts the animation.
            new XPopup.Builder(activity)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(new RewardConfirmView(activity, title, new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on confirm with the same arguments the else branch
                                    // passes directly.
                                    showAnimateStatic(AnswerSuccessManager.this, activity, title, titleColor, background, rewardTitle, rewardSubtitle, rewardSubtitleGradientColor,
                                            onFinish);
                                }
                            }))
                    .show();
        } else {
            showAnimation(activity, title, titleColor, background, rewardTitle, rewardSubtitle, rewardSubtitleGradientColor,
                    onFinish);

        }
    }


    private void showAnimation(@NonNull Activity activity, String title, String titleColor, int[] background, String rewardTitle, String rewardSubtitle, int[] rewardSubtitleGradientColor, Runnable onFinish) {
        if (activity == null) {
            return;
        }
        ensureView();

        // The decor view is cast to FrameLayout, and the cast throws ClassCastException if it is
        // anything else; the overlay is added to it so that it covers the whole window.
        FrameLayout newParent = (FrameLayout) activity.getWindow().getDecorView();
        // frameLayout records which decor view the shared overlay was last added to, or null when
        // it is detached.
        FrameLayout currentParent = animateView.frameLayout;
        if (currentParent == newParent) {
            Log.i("xxq", "startAnimate: 不需要移除和添加");
        } else {
            // The overlay is attached to another window, so detach it and clear the record; the
            // block below then re-adds it here.
            if (currentParent != null && currentParent != newParent) {
                removeFromParent(currentParent, animateView);
                animateView.frameLayout = null;
            }
        }
        // Null here on first use, after the detach above, or after the delayed cleanup from an
        // earlier play.
        if (animateView.frameLayout == null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            newParent.addView(animateView, layoutParams);
            animateView.frameLayout = newParent;
        }
        animateView.showResult(title, titleColor, background,
                rewardTitle, rewardSubtitle, rewardSubtitleGradientColor, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        // Only a true result from showResult leads to playback; false leaves the
                        // overlay attached without playing it.
                        if (result) {

                            if (animateView != null) {
                                animateView.play(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Detached once the overlay has hidden (a second later on
                                        // the "ad" channel), so no finished window stays held.
                                        final AnswerSuccessAnimateView view = animateView;
                                        // The view is captured now, so the delayed check acts on
                                        // this same instance; if it is not GONE after 1000 ms, it
                                        // stays attached until a later showAnimation reuses or
                                        // moves it.
                                        view.postDelayed(() -> {
                                            if (view.getVisibility() == View.GONE) {
                                                removeFromParent(view.frameLayout, view);
                                                view.frameLayout = null;
                                            }
                                        }, 1000L);
                                        // The per-call action runs before the shared callback.
                                        if (onFinish != null) {
                                            onFinish.run();
                                        }
                                        if (callback != null) {
                                            callback.onResult(true);
                                        }
                                    }
                                });
                            }
                        }

                    }
                }
        );
    }

    /**
     * Package-visible static entry that forwards to showAnimation on mgr; the ad-channel confirm
     * runnable calls it.
     */
    static void showAnimateStatic(AnswerSuccessManager mgr, Activity activity, String title, String titleColor, int[] background, String rewardTitle, String rewardSubtitle, int[] rewardSubtitleGradientColor, Runnable onFinish) {
        mgr.showAnimation(activity, title, titleColor, background, rewardTitle, rewardSubtitle, rewardSubtitleGradientColor,
                onFinish);
    }
}
