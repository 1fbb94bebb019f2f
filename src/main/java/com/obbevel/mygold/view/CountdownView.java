/*
 * Shows a countdown in three text views of an inflated layout and picks one of two drivers by
 * duration. Counts longer than hourThreshold tick once a second through an RxJava interval that
 * writes hours, minutes and seconds. Once the value falls to the threshold, startAnimatedCountdown
 * takes over, and a linear ValueAnimator rewrites the same views as minutes, seconds and
 * centiseconds. Both drivers update remainingSeconds, and resumeCountdown restarts from it after
 * attach, detach or visibility changes have paused the count.
 */
package com.obbevel.mygold.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obbevel.mygold.databinding.ViewCountdownBinding;

import app.util2.executor.AppExecutors;
import app.util2.DisposableHelper;
import app.util2.DisposableHolder;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class CountdownView extends ConstraintLayout implements DisposableHolder {
    public ViewCountdownBinding binding;

    /**
     * Interval subscription; set to null by pauseCountdown, which lets resumeCountdown restart the
     * count.
     */
    public Disposable countdownDisposable;
    public Runnable countdownCallback;
    public ValueAnimator progressAnimator;

    /**
     * Leftover milliseconds below a whole second, written by updateDisplay.
     */
    public long remainingMillis;
    /**
     * Whole seconds left, set by each interval tick and each animator frame; getLeftTime and
     * resumeCountdown read it.
     */
    public long remainingSeconds;
    public long hourThreshold = 3600; // default: fallback to rx-based countdown for >1h
    public long hours;
    public long minutes;
    public long seconds;
    public String centisecondText;
    public CompositeDisposable disposables;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = ViewCountdownBinding.inflate(LayoutInflater.from(getContext()), this);
    }

    /**
     * Read by the animator listener when its delayed callback runs, so the callback set last is
     * the one that runs.
     */
    public static Runnable getCountdownCallback(CountdownView countdownView) {
        return countdownView.countdownCallback;
    }

    /**
     * Animated values are milliseconds; remainingSeconds keeps only the whole-second part, so a
     * restart after a pause begins from it.
     */
    private void onAnimatorUpdate(ValueAnimator valueAnimator) {
        if (valueAnimator == null) {
            return;
        }
        if (valueAnimator.getAnimatedValue() instanceof Integer) {
            int millis = (Integer) valueAnimator.getAnimatedValue();
            remainingSeconds = millis / 1000;
            updateDisplay(millis);
        }
    }

    private void invokeCallback() {
        if (countdownCallback != null) {
            countdownCallback.run();
        }
    }

    /**
     * With the default threshold, a 3605 s count shows 01:00:05 and ticks down to 3600, where the
     * animator takes over.
     */
    private void onTick(Long value) throws Exception {
        remainingSeconds = value;
        hours = (value % 86400) / 3600;
        minutes = (value % 3600) / 60;
        seconds = value % 60;
        if (binding != null) {
            binding.hour.setText(padTwoDigits(hours));
            binding.minute.setText(padTwoDigits(minutes));
            binding.second.setText(padTwoDigits(seconds));
        }
        // startAnimatedCountdown releases this subscription, so the ticks stop here and
        // updateDisplay writes the views from then on.
        if (value <= hourThreshold) {
            startAnimatedCountdown(remainingSeconds);
        }
        // At zero the subscription is released and the callback runs 500 ms later on the
        // AppExecutors handler.
        if (value == 0) {
            removeDispose(countdownDisposable);
            AppExecutors.getHandler().postDelayed(() -> invokeCallback(), 500);
        }
    }

    /**
     * Leaves remainingSeconds and the countdownDisposable reference as they are; the animator
     * listener's cancel flag keeps its delayed callback from running.
     */
    public void cancelCountdown() {
        removeDispose(countdownDisposable);
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }

    /**
     * Listeners are removed only after cancel, so the cancel notice still reaches the listener and
     * sets its flag, and the released animator cannot call back afterwards.
     */
    public final void cancelAnimator() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.removeAllListeners();
            progressAnimator = null;
        }
    }

    @Override
    public CompositeDisposable getCompositeDisposable() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    public int getLeftTime() {
        return (int) remainingSeconds;
    }

    public final String padTwoDigits(long number) {
        if (number < 10) {
            return "0" + number;
        } else {
            return number + "";
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        resumeCountdown();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pauseCountdown();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible) {
            resumeCountdown();
        } else {
            pauseCountdown();
        }
    }

    /**
     * The animator is paused rather than cancelled, so it keeps its position.
     */
    public final void pauseCountdown() {
        removeDispose(countdownDisposable);
        countdownDisposable = null;
        if (progressAnimator != null) {
            progressAnimator.pause();
        }
    }

    /**
     * When countdownDisposable is null, as after a pause, the count restarts from
     * remainingSeconds; in animator mode this builds a new animator from whole seconds, dropping
     * the sub-second part, and the resume call then acts on that new animator.
     */
    public final void resumeCountdown() {
        if (remainingSeconds > 0 && countdownDisposable == null) {
            startCountdown(remainingSeconds);
        }
        if (progressAnimator != null) {
            progressAnimator.resume();
        }
    }

    // Shows minutes, seconds and centiseconds of the given milliseconds
    public final void updateDisplay(int millis) {
        // For 65430 ms: 65 total seconds, minutes 1, seconds 5, remainingMillis 430, shown as 01,
        // 05 and 43.
        int totalSeconds = millis / 1000;
        minutes = totalSeconds / 60;
        seconds = totalSeconds % 60;
        remainingMillis = millis - (minutes * 60 + seconds) * 1000;
        // Pads the centiseconds to two digits: 75 ms gives "07" and 5 ms gives "00".
        if (remainingMillis >= 100) {
            centisecondText = remainingMillis / 10 + "";
        } else {
            centisecondText = "0" + remainingMillis / 10;
        }
        if (binding != null) {
            // In this mode the views named hour, minute and second hold minutes, seconds and
            // centiseconds.
            binding.hour.setText(padTwoDigits(minutes));
            binding.minute.setText(padTwoDigits(seconds));
            binding.second.setText(centisecondText);
        }
    }

    public void startCountdown(long durationSeconds) {
        // Durations above the threshold tick through RxJava intervalRange,
        // shorter ones run on a ValueAnimator.
        if (durationSeconds > hourThreshold) {
            startRxCountdown(durationSeconds);
        } else {
            startAnimatedCountdown(durationSeconds);
        }
    }

    public void setCountdownCallback(Runnable callback) {
        countdownCallback = callback;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == 0) {
            resumeCountdown();
        } else {
            pauseCountdown();
        }
    }

    /**
     * ValueAnimator-based countdown.
     * Animates from totalMs down to 0, updating the minutes, seconds and centiseconds display,
     * and runs countdownCallback 500 ms after the animation ends.
     */
    public final void startAnimatedCountdown(long durationSeconds) {
        // Through startCountdown and onTick only durations at or below hourThreshold arrive here,
        // so with the default 3600 the total of 3,600,000 ms fits in an int.
        int totalMs = (int) (durationSeconds * 1000L);
        // Releases any interval stream first, so the interval driver stops writing the views once
        // the animator takes over.
        removeDispose(countdownDisposable);
        cancelAnimator();
        progressAnimator = ValueAnimator.ofInt(totalMs, 0);
        // The duration equals the start value, so with the linear interpolator each animated value
        // is the real number of milliseconds left.
        progressAnimator.setDuration(totalMs);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(animation -> onAnimatorUpdate(animation));
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            // Set on cancel; Android also calls onAnimationEnd after a cancel, and this flag keeps
            // that call from posting the callback.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            private void runCallback() {
                if (getCountdownCallback(CountdownView.this) != null) {
                    getCountdownCallback(CountdownView.this).run();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    // Posts the callback 500 ms after the animation ends, on the AppExecutors
                    // handler.
                    AppExecutors.getHandler().postDelayed(() -> runCallback(), 500);
                }
            }
        });
        progressAnimator.start();
    }

    /**
     * RxJava-based countdown for durations above the threshold.
     * Updates hour/minute/second texts each tick, switches to the animator once the
     * remaining time is at or below the threshold.
     */
    public final void startRxCountdown(long countdownTime) {
        cancelAnimator();
        removeDispose(countdownDisposable);
        // Values run from countdownTime down to 0, with the first emitted at once and the rest one
        // second apart.
        countdownDisposable = Flowable.intervalRange(1, countdownTime + 1, 0, 1, TimeUnit.SECONDS)
                .onBackpressureLatest()
                .map(value -> countdownTime + 1 - value)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> onTick(value));
        addDispose(countdownDisposable);
    }

    @Override
    public void addDispose(Disposable disposable) {
        DisposableHelper.add(this, disposable);
    }

    @Override
    public void removeDispose(Disposable disposable) {
        DisposableHelper.remove(this, disposable);
    }
}
