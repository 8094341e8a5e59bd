package jp.jalvevik.sdk.internal.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background pool for the SDK's network work, and a handler that brings results back to the main
 * thread, where listener callbacks and ad-network calls run.
 */
public class AdTaskRunner {

    private static ExecutorService executor;

    /**
     * Creates the pool of threadCount threads on the first call; later calls keep it.
     */
    public static synchronized void init(int threadCount) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadCount);
        }
    }

    public static synchronized ExecutorService getExecutor() {
        return executor;
    }

    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
