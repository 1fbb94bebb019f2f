/*
 * A frame layout that inflates a timer layout, binds its three Lottie views and one text view, and
 * loads two Lottie animations from app assets asynchronously while it is being built. Every
 * constructor ends in initView, so the bound views exist before any other method runs. Clicks are
 * debounced and forwarded through a weak reference to a ReadTimerListener. player, duration and
 * elapsedTime are never assigned in this class, yet getCurrentProgressTime and setLoadingProgress
 * read them, so they have to be set from outside for progress to mean anything.
 */
package com.obbevel.mygold;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.obbevel.jinmiao.R;

import app.util2.Player;
import app.timer.ReadTimerListener;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicLong;

public class TimerView extends FrameLayout {

    @BindView(R.id.image_loading)
    public LottieAnimationView imageLoading;

    @BindView(R.id.image_complete)
    public LottieAnimationView completeView;

    @BindView(R.id.image_nl)
    public LottieAnimationView nlView;

    @BindView(R.id.textView)
    public TextView textView;

    public Player player;

    /**
     * Held weakly so the view does not keep its listener alive; notifyListener does nothing while
     * this is null or once the referent has been collected.
     */
    public WeakReference<ReadTimerListener> listenerRef;

    /**
     * Returned by getCurrentProgressTime whenever the player cannot supply a usable position.
     */
    public AtomicLong elapsedTime = new AtomicLong(); // 已经经过的时间

    public int threshold = 50;

    /**
     * Divisor in setLoadingProgress and total in getCurrentProgressTime; while it stays 0,
     * getCurrentProgressTime skips the player and returns elapsedTime.
     */
    public int duration;

    public long startTime = 0;

    public long endTime = 0;

    public final String lastPositionKey = "timer_last_position";

    public String imagePath = "";

    public final int width = 96;
    public final int height = 75;


    public TimerView(Context context) {
        this(context, null);
    }

    public TimerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so initView runs once per instance whichever
     * constructor the layout inflater uses.
     */
    public TimerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Empty hook that setText calls after updating the text, for subclasses to override.
     */
    public void onTextSet() {

    }

    public final void notifyListener() {
        if (listenerRef == null) {
            return;
        }

        ReadTimerListener listener = listenerRef.get();
        if (listener != null) {
            listener.onTimerClick();
        }
    }

    /**
     * A null composition is ignored, so the previous animation stays in place.
     */
    private void setNlComposition(@Nullable LottieComposition composition) {
        if (composition != null) {
            nlView.setComposition(composition);
        }
    }

    private void setLoadingComposition(@Nullable LottieComposition composition) {
        if (composition != null) {
            imageLoading.setComposition(composition);
        }
    }

    /**
     * Maps progress onto a fraction of duration, rounded to seven decimals through DecimalFormat;
     * for example progress 25 with duration 100 formats as 0.2500000 and sets 0.25. It also makes
     * the auxiliary view visible and resumes it only if it is not already animating.
     */
    private void setLoadingProgress(long progress) {
        float value = Float.parseFloat(new DecimalFormat("0.0000000").format((float) progress / duration));
        if (imageLoading != null) {
            imageLoading.setProgress(value);
        }
        nlView.setVisibility(VISIBLE);
        if (!nlView.isAnimating()) {
            nlView.resumeAnimation();
        }
    }

    public final String loadingUrl = "https://static-oss.qutoutiao.net/json/timer_ui_loading_one.json";

    public final String coinUrl = "https://static-oss.qutoutiao.net/json/timer_ui_coin_one.json";

    public final String auxiliaryUrl = "https://static-oss.qutoutiao.net/json/timer_ui_loading_one_auxiliary.json";

    /**
     * DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a burst
     * of taps reaches notifyListener once.
     */
    public final void setupClickListener() {
        setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                TimerView.this.notifyListener();
            }
        });
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_timer, this);

        // Binding has to follow inflation, because it looks up the four views by id in the
        // inflated hierarchy and throws if any is missing; the click listener and animations below
        // rely on those fields.
        ButterKnife.bind(this);

        setupClickListener();

        setImageLoading("lottie/loading.json");

        // Loaded asynchronously and applied whenever the listener fires, while the infinite repeat
        // count on the next line takes effect immediately.
        LottieCompositionFactory.fromAsset(getContext(), "lottie/auxiliary.json")
                .addListener(composition -> setNlComposition(composition));
        nlView.setRepeatCount(LottieDrawable.INFINITE);
    }

    public void setProcess(int process) {

    }

    public View getBackgroundView() {
        return imageLoading;
    }

    /**
     * 获取时间进度
     */
    public long getCurrentProgressTime() {
        // Uses the player only when it is playing, duration is positive and position is above 0,
        // returning duration minus position; for example duration 30000 and position 12000 give
        // 18000. Any other case falls back to elapsedTime.
        if (player != null && player.isPlaying() && duration > 0) {
            long position = player.getPosition();
            if (position > 0) {
                return duration - position;
            }
        }

        return elapsedTime.get();
    }

    /**
     * Records path in imagePath when it differs, then starts a new asynchronous asset load on
     * every call, even for an unchanged path; the result replaces the loading animation through
     * setLoadingComposition.
     */
    public void setImageLoading(String path) {

        if (imagePath != null && !imagePath.equals(path)) {
            imagePath = path;
        }

        LottieCompositionFactory.fromAsset(getContext(), path)
                .addListener(composition -> setLoadingComposition(composition));
    }

    public void setText(String text) {
        // A non-empty string makes the text view visible, but an empty one does not hide it; the
        // text is set either way.
        if (!text.isEmpty()) {
            textView.setVisibility(VISIBLE);
        }

        textView.setText(text);
        onTextSet();
    }

    public long pausePosition = 0;

    /**
     * Clears both timestamps to 0 and keeps only the position at which the timer paused.
     */
    public void setPausePos(long position) {
        startTime = 0;
        pausePosition = position;
        endTime = 0;
    }
}
