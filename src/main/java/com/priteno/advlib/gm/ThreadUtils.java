/*
 * Pairs one unbounded cached thread pool with a Handler on the main looper. Background work goes
 * straight to the pool. runOnUIThreadByThreadPool passes through a pool thread before posting to
 * the main thread.
 */
package com.priteno.advlib.gm;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Threads for the ad adapters of this package: loads run on a shared pool, shows on the main
 * looper.
 */
public class ThreadUtils {
    /**
     * A cached pool reuses idle threads and creates new ones without any limit.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnThreadPool(Runnable task) {
        pool.execute(task);
    }

    public static <T> Future<T> runOnThreadPool(Callable<T> task) {
        // The returned Future carries the Callable's result or its exception.
        return pool.submit(task);
    }

    /**
     * A pool thread posts the task to the main looper, so it is queued even when called from the
     * main thread.
     */
    public static void runOnUIThreadByThreadPool(final Runnable task) {
        pool.execute(() -> mainHandler.post(task));
    }
}
