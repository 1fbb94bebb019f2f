/*
 * Runs the shared lifecycle of a rewarded ad: show() stores the callback and slot, arms a
 * 30-second timeout when showAfterLoad is set, then hands off to the subclass's showAd. Subclasses
 * report progress through markLoaded, markShown, completeAd and cancelAd, and each of these
 * cancels the pending timeout. completeAd and cancelAd both set finished, so only the first of
 * them reaches the listener. Listener calls are posted to the handler rather than made directly,
 * and each step is logged through reportEvent.
 */
package com.obbevel.mygold.ad;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.obbevel.mygold.utils.Reporter;

import com.google.common.collect.ImmutableMap;
import app.ad.AdController;

import java.util.Map;

public abstract class BaseRewardAd implements AdController {
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so posted
     * listener calls and the timeout run on that thread.
     */
    public Handler handler = new Handler();

    @Override
    public boolean isReady() {
        // Ready only while loaded, not finished and not yet shown, since isLoading returns shown.
        return loaded && !isExpired() && !isLoading();
    }

    public boolean finished = false;

    @Override
    public boolean isExpired() {
        return finished;
    }

    public AdController.AdCallback listener;
    public boolean shown = false;
    public Runnable timeoutTask;
    public boolean loaded = false;
    public boolean timeoutScheduled = false;
    public String slotId;


    /**
     * Guarded by finished, so repeated or late cancels only clear the timeout and do not notify
     * the listener twice.
     */
    public void cancelAd() {
        cancelTimeout();
        if (!finished) {
            finished = true;
            reportEvent("show", "onCancel", null);
            if (listener != null) {
                handler.post(this::dispatchClose);
            }
        }
    }

    public void reportClick() {
        reportEvent("show", "click", null);
    }

    /**
     * Shares the finished guard with cancelAd, so whichever of the two runs first decides the
     * outcome the listener sees.
     */
    public void completeAd(String placement) {
        cancelTimeout();
        if (!finished) {
            finished = true;
            reportEvent("show", "onCompleted", null);
            if (listener != null) {
                handler.post(() -> dispatchReward(placement));
            }
        }
    }

    private void dispatchClose() {
        listener.onComplete(shown);
    }

    private void dispatchReward(String placement) {
        listener.onError(placement);
    }

    public void markShown() {
        cancelTimeout();
        shown = true;
        reportEvent("show", "onShow", ImmutableMap.of("debug", Integer.toString(this.hashCode())));
        if (listener != null) {
            handler.post(listener::onShow);
        }
    }

    public void markLoaded() {
        loaded = true;
        cancelTimeout();
        reportEvent("show", "onLoaded", null);
    }

    @Override
    public boolean isLoading() {
        return shown;
    }


    /**
     * Cancels only an ad that is neither shown nor finished; clearing timeoutTask lets a later
     * show call arm a fresh timeout.
     */
    private void onTimeout() {
        reportEvent("show", "timeout1", ImmutableMap.of("debug", Integer.toString(this.hashCode())));
        if (!shown) {
            if (!finished) {
                reportEvent("show", "timeout2", ImmutableMap.of("debug", Integer.toString(this.hashCode())));
                cancelAd();
            }
        }
        timeoutTask  = null;
    }

    @Override
    public void show(@NonNull Activity activity, String slotId, @NonNull AdController.AdCallback listener, boolean showAfterLoad) {
        this.listener = listener;
        this.slotId = slotId;

        reportEvent("show", "try_show", ImmutableMap.of("debug", Integer.toString(this.hashCode())));
        // Cancel the ad if it has neither been shown nor finished after 30 seconds
        if (showAfterLoad) {
            // A second show call while a timeout is pending does not restart the 30 seconds.
            if (timeoutTask == null) {
                timeoutTask = () -> onTimeout();
                handler.postDelayed(timeoutTask, 30 * 1000);
            }
        }
        if (showAfterLoad) {
            timeoutScheduled = true;
        }
        showAd(activity, showAfterLoad);
    }

    public void cancelTimeout() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    public abstract void showAd(@NonNull Activity activity, boolean showAfterLoad);

    public void reportEvent(String from, String msg, Map<String, String> params) {
        // Events are tagged with the runtime subclass name, for example MRewardAdV2.
        Reporter.report(this.getClass().getSimpleName(), "", 0, 0, msg, from, params);
    }
}
