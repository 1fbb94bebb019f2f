/*
 * Keeps one lazily created instance that owns a cached background pool, plus a static Handler on
 * the main looper. Blocking work goes in through execute, and results come back to the UI through
 * runOnMainThread or getHandler.
 */
package app.util2.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared threads: a background pool for blocking work (payment SDK calls, building
 * and writing images) and the main thread for everything that touches views.
 */
public class AppExecutors {

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile AppExecutors instance;

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * A cached pool starts threads on demand and reuses idle ones, with no upper bound on how many
     * run at once.
     */
    private final ExecutorService background = Executors.newCachedThreadPool();

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    /**
     * A Handler on the main looper.
     */
    public static Handler getHandler() {
        return MAIN_HANDLER;
    }

    /**
     * Runs the task off the main thread.
     */
    public void execute(Runnable task) {
        background.execute(task);
    }

    /**
     * Runs the task on the main thread: at once when called there, otherwise posted.
     */
    public void runOnMainThread(Runnable task) {
        // Comparing loopers tells which thread is calling. Running inline keeps the task in step
        // with the caller's own main-thread work, while posting queues it behind the messages
        // already pending.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }
}
