/*
 * Runs background work on one shared fixed-size thread pool and delivers tasks to the Android main
 * thread. runOnMainThread first queues a step on the pool, and that step posts the task to the
 * main-looper handler, so the task runs on the main thread after both hops.
 */
package app.ad;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * There are at least five threads, and more on larger devices: 4 cores gives 5 and 8 cores
     * gives 8.
     */
    public static final int poolSize = Math.max(cpuCount, 5);
    /**
     * Core and maximum sizes are equal, so the pool stays fixed, and extra work waits in a queue
     * capped at 128. When all threads are busy and the queue is full, the default policy rejects
     * the task.
     */
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(poolSize, poolSize, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(128));
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static <T> Future<T> submit(Callable<T> callable) {
        return executor.submit(callable);
    }
    public static void execute(Runnable command) {
        executor.execute(command);
    }

    public static void runOnMainThread(final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(task);
            }
        });
    }
}
