/*
 * Shows a seconds countdown to a wall-clock end time as text, ticking once a second through an
 * RxJava interval whose values reach updateText on the main thread. startCountdown,
 * startCountdownWithText, startCountdownKeepTemplate and resumeCountdown all call
 * startCountdownWithOptions. It stores the end time, template and color, so the count can be
 * rebuilt later. Attach, detach, visibility and aggregated-visibility changes call stop and
 * resumeCountdown, so a hidden view runs no subscription and, when shown again, recomputes the
 * seconds left from the stored end time. An endTimeMillis of -1 marks a count that has ended or
 * been cancelled, and resumeCountdown does not restart it.
 */
package com.obbevel.mygold.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.obbevel.kdvideo.my.MyBreathView;

import app.text.StyledTextBuilder;
import app.util2.DisposableHelper;
import app.util2.DisposableHolder;
import app.util2.Logger;
import app.util2.ThemeResolver;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Text label that counts down to an end time.
 * Supports plain text, a template containing {@code %s} (optionally rendered as HTML),
 * and styled output with a colored time part.
 */
public class CountdownTextView extends MyBreathView implements DisposableHolder {
    /**
     * Subscription of the running tick stream; stop sets it to null, and only then can
     * resumeCountdown start a new one.
     */
    public Disposable countdownDisposable;
    public Runnable countdownCallback;
    /**
     * Absolute end time in epoch milliseconds; -1 once the count has ended or been cancelled,
     * while any value above zero lets resumeCountdown restart the count.
     */
    public long endTimeMillis;
    /**
     * Template as last stored; startCountdownWithOptions may trim a trailing %s from it, and
     * resumeCountdown reuses that trimmed form.
     */
    public String textTemplate;
    /**
     * Pieces of the template around %s, filled only when %s is not at its end and keepTemplate is
     * false; updateText styles them only when there are exactly two.
     */
    public String[] textParts;
    public boolean keepTemplate;
    /**
     * Whole seconds left when the current stream started; the tick mapping counts down from this
     * value.
     */
    public int remainingSeconds;
    public int textColorRes;

    public CompositeDisposable disposables;
    public long hours;
    public long minutes;
    public StyledTextBuilder.Builder textBuilder;
    public long seconds;

    public boolean showHour = true;
    /**
     * When set, updateText shows the bare number of seconds instead of a clock string.
     */
    public boolean showRawValue;
    public boolean highlightNumber;

    public CountdownTextView(Context context) {
        this(context, null);
    }

    public CountdownTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void invokeCallback() {
        if (countdownCallback != null) {
            countdownCallback.run();
        }
    }

    /**
     * Ticks run from 1 to remainingSeconds + 1, so with remainingSeconds 3 the values 1, 2, 3 and
     * 4 map to 3, 2, 1 and 0.
     */
    private Long computeRemaining(Long tick) throws Exception {
        return (remainingSeconds + 1) - tick;
    }

    private void notifyCountdownEnd() {
        if (countdownCallback != null) {
            countdownCallback.run();
        }
    }

    /**
     * asHtml receives keepTemplate, and color receives the colorRes value given to
     * startCountdownWithOptions.
     */
    private void updateText(boolean asHtml, int color, Long value) throws Exception {
        if (!showRawValue) {
            // Hours are taken modulo a day, so whole days drop out: 3725 gives 1, 2 and 5, shown
            // as 01:02:05, or as 02:05 when showHour is off or hours is zero.
            hours = (value % 86400) / 3600;
            minutes = (value % 3600) / 60;
            seconds = value % 60;
            String timeText;
            if (showHour && hours > 0) {
                timeText = String.format("%s:%s:%s", padTwoDigits(hours), padTwoDigits(minutes), padTwoDigits(seconds));
            } else {
                timeText = String.format("%s:%s", padTwoDigits(minutes), padTwoDigits(seconds));
            }
            // An empty template shows only the time; a template that still holds %s is formatted;
            // a template whose trailing %s was trimmed gets the time appended.
            if (TextUtils.isEmpty(textTemplate)) {
                setText(timeText);
            } else if (textTemplate.contains("%s")) {
                if (asHtml) {
                    setText(Html.fromHtml(String.format(textTemplate, timeText)));
                } else if (color > 0) {
                    // With any other number of parts nothing is set, so the text keeps its last
                    // value.
                    if (textParts.length == 2) {
                        if (highlightNumber) {
                            textBuilder = StyledTextBuilder.newBuilder().text(textParts[0])
                                    .typeface(ThemeResolver.get(getContext()).getTimeTypeface())
                                    .text(timeText).color(color).typeface(ThemeResolver.get(getContext()).getTimeTypeface())
                                    .text(textParts[1]).typeface(ThemeResolver.get(getContext()).getTimeTypeface());
                        } else {
                            textBuilder = StyledTextBuilder.newBuilder().text(textParts[0])
                                    .text(timeText).color(color).text(textParts[1]);
                        }
                        setText(textBuilder.build());
                    }
                } else {
                    setText(String.format(textTemplate, timeText));
                }
            } else if (color > 0) {
                // Reached for a template whose trailing %s was trimmed: "Ends in %s" becomes "Ends
                // in " and shows "Ends in 05:07".
                textBuilder = StyledTextBuilder.newBuilder().text(textTemplate).text(timeText).color(color);
                setText(textBuilder.build());
            } else {
                setText(textTemplate + timeText);
            }
        } else {
            if (highlightNumber) {
                textBuilder = StyledTextBuilder.newBuilder().text(value + "").typeface(ThemeResolver.get(getContext()).getNumberTypeface());
            } else {
                textBuilder = StyledTextBuilder.newBuilder().text(value + "");
            }
            setText(textBuilder.build());
        }
        // At zero the subscription is released and endTimeMillis is cleared before the delayed end
        // callback, so a later resumeCountdown does not restart the finished count.
        if (value == 0) {
            removeDispose(countdownDisposable);
            endTimeMillis = -1;
            postDelayed(() -> notifyCountdownEnd(), 500);
        }
    }

    /**
     * Unlike stop, leaves countdownDisposable set and clears endTimeMillis, so resumeCountdown
     * will not start the count again.
     */
    public void cancel() {
        removeDispose(countdownDisposable);
        endTimeMillis = -1;
    }

    public final String padTwoDigits(long number) {
        if (number < 10) {
            return "0" + number;
        } else {
            return number + "";
        }
    }

    /**
     * Created on first request.
     */
    @Override
    public CompositeDisposable getCompositeDisposable() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    /**
     * Keeps endTimeMillis, so resumeCountdown can pick up the count again from the stored end
     * time.
     */
    public final void stop() {
        removeDispose(countdownDisposable);
        countdownDisposable = null;
    }

    /**
     * Restarts from the stored end time, so seconds that pass while stopped still count down; if
     * the end passed in the meantime, the callback runs at once.
     */
    public final void resumeCountdown() {
        if (endTimeMillis > 0 && countdownDisposable == null) {
            startCountdownWithOptions(endTimeMillis, textTemplate, keepTemplate, textColorRes);
        }
    }

    public void startCountdown(long endTimeMillis) {
        startCountdownWithText(endTimeMillis, "");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        resumeCountdown();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible) {
            resumeCountdown();
        } else {
            stop();
        }
    }

    public void startCountdownWithText(long endTimeMillis, String text) {
        startCountdownWithOptions(endTimeMillis, text, false, 0);
    }

    /**
     * keepTemplate keeps the template whole and makes updateText fill it with String.format and
     * render it as HTML; colorRes becomes the text color only when there is no template, and
     * otherwise colors the time part.
     */
    public final void startCountdownWithOptions(long endTimeMillis, String text, boolean keepTemplate, int colorRes) {
        Logger.info("xxq", "startCountdown: context textString = " + text);
        long currentTime = System.currentTimeMillis();
        // An end time already reached runs the callback at once and clears the stored end time.
        if (endTimeMillis <= currentTime) {
            this.endTimeMillis = -1;
            if (countdownCallback != null) {
                countdownCallback.run();
            }
            return;
        }
        // Integer division truncates, so 2.9 s left gives 2 ticking seconds.
        int countdownSeconds = (int) ((endTimeMillis - currentTime) / 1000L);
        // With less than a second left, the callback runs after 500 ms, with no ticking, and the
        // stored end time is cleared.
        if (countdownSeconds < 1) {
            this.endTimeMillis = -1;
            postDelayed(() -> invokeCallback(), 500);
            return;
        }
        this.keepTemplate = keepTemplate;
        this.endTimeMillis = endTimeMillis;
        this.textColorRes = colorRes;
        remainingSeconds = countdownSeconds;
        textTemplate = text;

        removeDispose(countdownDisposable);
        countdownDisposable = null;
        if (remainingSeconds == 0) {
            if (!TextUtils.isEmpty(textTemplate)) {
                setText(Html.fromHtml(textTemplate));
            }
            return;
        }

        // With a template the color goes to the time part inside updateText instead of to the
        // whole text.
        if (!TextUtils.isEmpty(textTemplate) || colorRes <= 0) {
        } else {
            setTextColor(getResources().getColor(colorRes));
        }

        // A trailing "%s" is dropped so the time is appended; otherwise the template is split around it
        if (!keepTemplate) {
            if (textTemplate.endsWith("%s")) {
                textTemplate = textTemplate.split("%s")[0];
            } else {
                // "Only %s left" gives the parts "Only " and " left"; textTemplate keeps its %s,
                // so updateText still takes the format branch.
                textParts = textTemplate.split("%s");
            }
        }

        // Emits 1 to remainingSeconds + 1 with no initial delay, so the first value shows at once;
        // onBackpressureLatest drops stale ticks if the main thread falls behind.
        countdownDisposable = Flowable.intervalRange(1, remainingSeconds + 1, 0, 1, TimeUnit.SECONDS)
                .onBackpressureLatest()
                .map(value -> computeRemaining(value))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> updateText(keepTemplate, colorRes, value));
        addDispose(countdownDisposable);
    }

    public void startCountdownKeepTemplate(long endTimeMillis, String text) {
        startCountdownWithOptions(endTimeMillis, text, true, 0);
    }

    public void setCountdownCallback(Runnable callback) {
        countdownCallback = callback;
    }

    public void setShowHour(boolean show) {
        showHour = show;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // 0 is View.VISIBLE; any other value stops the ticking.
        if (visibility == 0) {
            resumeCountdown();
        } else {
            stop();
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
}
