/*
 * A reward popup that shows cash and energy amounts and then flies small icons from the reward
 * images to target points. showResult fills the texts and, on the next layout pass, places the
 * icons and builds one AnimatorSet per icon. play fades and scales in the container; when that
 * ends, startTimer begins an RxJava interval that starts one red step and one energy step per
 * tick. The last icon of each group marks its group finished, and once both are finished the view
 * hides and runs the end action. Subscriptions live in a lazily created CompositeDisposable
 * reached through DisposableHolder.
 */
package com.obbevel.kdvideo.answer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

import app.video.answer.core.PlayerManager;
import app.util2.DeviceInfo;
import app.util2.DisposableHelper;
import app.util2.DisposableHolder;
import app.util2.ScreenUtils;
import app.ResultCallback;
import app.util3.AnimatorUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AnswerSuccessAnimateView extends FrameLayout implements DisposableHolder {
    public Context context;
    public TextView moneyText;
    public TextView descText;
    public LinearLayout balanceLayout;
    public LinearLayout yuanbaoLayout;
    public TextView yuanbaoText;
    public TextView yuanbaoDescText;
    public AnimatorSet showAnimator;
    public ViewGroup redContainer;
    public LoadImageView redImage;
    public LoadImageView yuanbaoImage;
    public List<LoadImageView> redIcons;
    public List<LoadImageView> energyIcons;
    /**
     * Pixel width of each red icon, computed once by createRedIcon; baseHeight is derived from it.
     */
    public int baseWidth;
    public int baseHeight;
    public FrameLayout frameLayout;
    public int energyWidth;
    public int energyHeight;
    public Runnable endAction;
    public CompositeDisposable disposables;
    public Disposable timerDisposable;
    /**
     * Number of icons per group and number of timer steps; playFlyAnimations also treats index
     * maxCount - 1 as the last icon.
     */
    public int maxCount = 9;
    /**
     * One animator per red icon, read by step index in playNextStep, so the list must hold
     * maxCount entries or be empty.
     */
    public List<AnimatorSet> redAnimators = new ArrayList<>();
    public List<AnimatorSet> energyAnimators = new ArrayList<>();
    /**
     * Set when the last red icon lands, or at timer start when no red animators exist; the view
     * closes only once both flags are true.
     */
    public boolean redFinished = false;
    public boolean energyFinished = false;
    public int stepIndex = 0;

    public AnswerSuccessAnimateView(Context context) {
        this(context, null);
    }

    public AnswerSuccessAnimateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerSuccessAnimateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.view_answer_success_animate, this);

        redContainer = root.findViewById(R.id.cl_red);

        moneyText = root.findViewById(R.id.tv_money);
        descText = root.findViewById(R.id.tv_desc);
        balanceLayout = root.findViewById(R.id.ll_balance);
        yuanbaoLayout = root.findViewById(R.id.ll_yuanbao);
        yuanbaoText = root.findViewById(R.id.tv_yuanbao);
        yuanbaoDescText = root.findViewById(R.id.tv_yuanbao_desc);
        redImage = root.findViewById(R.id.img_red);
        yuanbaoImage = root.findViewById(R.id.img_yuanbao);

        redIcons = new ArrayList<>();
        energyIcons = new ArrayList<>();
        // All icons are created up front as invisible children, so the animations only move views
        // that already exist.
        for (int i = 0; i < maxCount; ++i) {
            LoadImageView redIcon = createRedIcon();
            redIcons.add(redIcon);
            LoadImageView energyIcon = createEnergyIcon();
            energyIcons.add(energyIcon);
        }
    }

    @Override
    public void addDispose(Disposable disposable) {
        DisposableHelper.add(this, disposable);
    }

    @Override
    public void removeDispose(Disposable disposable) {
        DisposableHelper.remove(this, disposable);
    }

    /**
     * Ticks past maxCount hand the interval subscription to removeDispose instead of playing a
     * step.
     */
    private void onTick(Long aLong) throws Exception {
        if (stepIndex < maxCount) {
            playNextStep();
        } else {
            removeDispose(timerDisposable);
        }
    }

    public final void startTimer() {
        // A group with no animators counts as already finished, so the closing check waits only
        // for groups that actually fly.
        redFinished = redAnimators.size() <= 0;
        energyFinished = energyAnimators.size() <= 0;
        PlayerManager.getInstance().stop();

        stepIndex = 0;
        // The first tick fires at once, then every 120 ms; with maxCount 9, steps start at 0, 120,
        // …, 960 ms and the tick at 1080 ms removes the subscription. The last observeOn puts the
        // ticks on the main thread.
        timerDisposable = Observable.interval(0L, 120L, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> onTick(aLong));
        addDispose(timerDisposable);
    }


    /**
     * Starts the red and energy animators at the same index together, so icons of both groups fly
     * in pairs; an empty list skips that group.
     */
    public final void playNextStep() {
        if (stepIndex >= maxCount) {
            return;
        }

        AnimatorSet redStep = null;
        AnimatorSet energyStep = null;
        if (redAnimators.size() > 0) {
            redStep = redAnimators.get(stepIndex);
        }
        if (energyAnimators.size() > 0) {
            energyStep = energyAnimators.get(stepIndex);
        }

        if (redStep != null) {
            redStep.start();
        }

        if (energyStep != null) {
            energyStep.start();
        }

        stepIndex++;
    }

    @Override
    public CompositeDisposable getCompositeDisposable() {
        // The container is created on first use.
        if(this.disposables == null){
            this.disposables =  new CompositeDisposable();
        }

        return this.disposables;
    }

    /**
     * Cancels each set before clearing, so a repeated layout-driven rebuild does not leave older
     * sets running next to new ones.
     */
    public final void clearAnimators() {
        if (redAnimators.size() > 0) {
            for (AnimatorSet animatorSet : redAnimators) {
                animatorSet.cancel();
            }
            redAnimators.clear();
        }

        if (energyAnimators.size() > 0) {
            for (AnimatorSet animatorSet : energyAnimators) {
                animatorSet.cancel();
            }
            energyAnimators.clear();
        }
    }

    /**
     * @param group    0 红包，1 元宝
     */
    public final void playFlyAnimations(@NonNull List<LoadImageView> views, int[] position, int group) {
        // The offsets subtract half the icon size and its layout position so the icon's centre
        // ends on the target. For example, a 100 px wide icon with left 0 aiming at x 540 moves by
        // 540 - 50 - 0 = 490.
        int toX = position[0];
        int toY = position[1];
        for (int idx = 0; idx < views.size(); ++idx) {
            LoadImageView imageView = views.get(idx);
            AnimatorSet animatorSet = AnimatorUtils.translateTo(imageView, 300L, toX - imageView.getWidth() / 2 - imageView.getLeft(),
                    toY - imageView.getHeight() / 2 - imageView.getTop());
            // The icon shrinks from full to half size over the same 300 ms as it moves.
            animatorSet.playTogether(AnimatorUtils.scaleBetween(imageView, 1f, 0.5f, 300L));
            // Only the icon at index maxCount - 1 gets the finishing listener; every other icon
            // just appears when it starts and hides when it ends.
            animatorSet.addListener(idx == maxCount - 1 ? new AnimatorListenerAdapter() {
                private void hideView() {
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    imageView.setVisibility(INVISIBLE);

                    if (group == 0) {
                        redFinished = true;
                    } else {
                        energyFinished = true;
                    }

                    // Closing waits for both groups. On the "ad" channel hiding is delayed by one
                    // second; otherwise the view hides at once.
                    if (energyFinished && redFinished) {
                        if ("ad".equals(DeviceInfo.getAppChannel(getContext()))) {
                            postDelayed(()->{hideView();}, 1000L);
                        } else {
                            setVisibility(GONE);
                        }

                        // endAction is cleared after it runs, so it runs at most once per play
                        // call.
                        if (endAction != null) {
                            endAction.run();
                            endAction = null;
                        }
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    imageView.setVisibility(VISIBLE);
                }
            } : new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    imageView.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    imageView.setVisibility(VISIBLE);
                }
            });

            // Group 0 fills the red list and any other value fills the energy list.
            if (group == 0) {
                redAnimators.add(animatorSet);
            } else {
                energyAnimators.add(animatorSet);
            }
        }
    }

    /**
     * 创建红包图标
     */
    public final LoadImageView createRedIcon() {
        LoadImageView imageView = new LoadImageView(context);
        imageView.setVisibility(INVISIBLE);
        // Size is computed on the first call only: a 50 dp width scaled by 67/55 with integer
        // division. At density 2 that is 100 * 134 / 110 = 121 px high.
        if (baseWidth == 0) {
            baseWidth = ScreenUtils.dp2px(50.0F);
            baseHeight = baseWidth * ScreenUtils.dp2px(67.0F) / ScreenUtils.dp2px(55.0F);
        }
        LayoutParams layoutParams = new LayoutParams(baseWidth, baseHeight);
        addView(imageView, layoutParams);
        imageView.setSize(baseWidth, baseHeight).setImage(R.mipmap.cash_red);
        return imageView;
    }

    /**
     * 创建体力图标
     */
    public final LoadImageView createEnergyIcon() {
        LoadImageView imageView = new LoadImageView(context);
        imageView.setVisibility(INVISIBLE);
        if (energyWidth == 0) {
            energyWidth = ScreenUtils.dp2px(45.0F);
            // Same pattern with 45 dp scaled by 78/60; at density 2 that is 90 * 156 / 120 = 117
            // px high.
            energyHeight = energyWidth * ScreenUtils.dp2px(78.0F) / ScreenUtils.dp2px(60.0F);
        }
        LayoutParams layoutParams = new LayoutParams(energyWidth, energyHeight);
        addView(imageView, layoutParams);
        imageView.setSize(energyWidth, energyHeight).setImage(R.mipmap.popup_icon_energy);
        return imageView;
    }

    public void showResult(String money, String desc,
                           int[] redStartPos,
                           String yuanbaoText, String yuanbaoDesc,
                           int[] energyStartPos,
                           ResultCallback<Boolean> callback) {
        // With neither amount there is nothing to show, so the callback gets false and visibility
        // is left untouched.
        if (TextUtils.isEmpty(money) && TextUtils.isEmpty(yuanbaoText)) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        setVisibility(VISIBLE);

        if (!TextUtils.isEmpty(money)) {
            // Each text is parsed as HTML, so callers may pass markup.
            moneyText.setText(Html.fromHtml(money));
            balanceLayout.setVisibility(VISIBLE);
        } else {
            balanceLayout.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(desc)) {
            descText.setText(Html.fromHtml(desc));
            descText.setVisibility(VISIBLE);
        } else {
            descText.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(yuanbaoText)) {
            this.yuanbaoText.setText(Html.fromHtml(yuanbaoText));
            yuanbaoLayout.setVisibility(VISIBLE);
        } else {
            yuanbaoLayout.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(yuanbaoDesc)) {
            yuanbaoDescText.setText(Html.fromHtml(yuanbaoDesc));
            yuanbaoDescText.setVisibility(VISIBLE);
        } else {
            yuanbaoDescText.setVisibility(GONE);
        }

        // Icon placement needs the laid-out window positions of the reward images, so setup waits
        // for the next layout change. The listener removes itself, so it runs once per showResult
        // call, and the animators exist only after it has run.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                clearAnimators();
                removeOnLayoutChangeListener(this);
                // A group flies only if its layout is visible and a target point was given;
                // otherwise its list stays empty and startTimer treats it as finished.
                if (balanceLayout.getVisibility() == VISIBLE && redStartPos != null) {
                    positionRedIcons();
                    playFlyAnimations(redIcons, redStartPos, 0);
                }
                if (yuanbaoLayout.getVisibility() == VISIBLE && energyStartPos != null) {
                    positionEnergyIcons();
                    playFlyAnimations(energyIcons, energyStartPos, 1);
                }

                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
    }

    public final void positionRedIcons() {
        int[] position = new int[2];
        redImage.getLocationInWindow(position);
        // Centres the icons over a 55 dp wide area: (55 dp - 50 dp) / 2, or (110 - 100) / 2 = 5 px
        // at density 2. The window position is applied as translation.
        int margin = (ScreenUtils.dp2px(55.0F) - baseWidth) / 2;
        for (ImageView imageView : redIcons) {
            imageView.setTranslationX(position[0] + margin);
            imageView.setTranslationY(position[1]);
        }
    }

    public final void positionEnergyIcons() {
        int[] position = new int[2];
        yuanbaoImage.getLocationInWindow(position);
        // Same centring over a 74 dp wide area; at density 2 that is (148 - 90) / 2 = 29 px.
        int margin = (ScreenUtils.dp2px(74.0F) - energyWidth) / 2;
        for (ImageView imageView : energyIcons) {
            imageView.setTranslationX(position[0] + margin);
            imageView.setTranslationY(position[1]);
        }
    }

    /**
     * Each call replaces endAction, but the show animator is built once and reused. The 200 ms
     * fade and the 400 ms scale run together.
     */
    public void play(Runnable end) {
        endAction = end;

        if (showAnimator == null) {
            ObjectAnimator animator1 = AnimatorUtils.alphaAnimator(redContainer, 200L, 0f, 1f);
            AnimatorSet animatorSet2 = AnimatorUtils.scaleIn(redContainer, 400L);
            showAnimator = new AnimatorSet();
            showAnimator.playTogether(animator1, animatorSet2);
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    redContainer.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The icon steps begin only after the container has finished appearing.
                    startTimer();
                }
            });
        }

        showAnimator.start();
    }
}
