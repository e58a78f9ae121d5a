package com.velrorex.oversea.sdk.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a pool of worker threads, or on the main thread from anywhere.
 */
public class ThreadUtil {
    private static final ExecutorService sWorkers = Executors.newCachedThreadPool();

    public static void runInSubThread(Runnable runnable) {
        sWorkers.execute(runnable);
    }

    public static void runInUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
