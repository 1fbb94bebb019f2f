/*
 * Keeps an ordered list of the app's activities so other code can find the one on top or close
 * them all. The list is fed by the lifecycle callbacks that getInstance registers once. A create
 * appends an activity, a resume moves it to the end, and a destroy removes it. Every access locks
 * the list itself.
 */
package app.util2;

import android.app.Activity;
import android.os.Bundle;

import com.obbevel.mygold.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the started activities itself through the application's lifecycle callbacks, which are
 * registered on the first getInstance call.
 */
public class ActivityStack implements android.app.Application.ActivityLifecycleCallbacks {
    private static ActivityStack instance;
    private final List<Activity> activities = new ArrayList<>();

    /**
     * Registration happens only when the instance is created, so the callbacks are added once.
     * Activities created before the first call are never in the list.
     */
    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
            Application.get().registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * The most recently created activity still alive; before any activity was tracked, the
     * application's current activity.
     */
    public Activity getTopActivity() {
        synchronized (activities) {
            // Walks from the end, the latest activity created or resumed, and skips entries that
            // are finishing or destroyed but not yet removed.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (ActivityUtils.isAlive(activity)) return activity;
            }
        }
        // Reached whenever no listed activity is alive, including when the list is empty.
        return Application.get().getCurrentActivity();
    }

    public Activity getActivity() {
        return getTopActivity();
    }

    public void finishAll() {
        List<Activity> copy;
        synchronized (activities) {
            // Copies and clears under the lock, then finishes outside it, so the destroy callbacks
            // that later remove entries never touch the list being iterated.
            copy = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (activities) {
            // Remove then add moves a listed activity to the end; one not yet listed is simply
            // appended, so no activity is ever in the list twice.
            activities.remove(activity);
            activities.add(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }
}
