/*
 * Lazy singleton holding one ThreadPoolExecutor, which execute creates on first use or after
 * shutdown; LoadTask and the download services submit their runnables through it.
 */
package com.caldelor.android.utils;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's one thread pool. Its queue runs the runnable with the lowest hashCode first
 * (RunnableComparator), so downloads go ahead of ordinary requests.
 */
public class AppManager {
    private static final int POOL_SIZE = 8;
    private static AppManager instance;
    private ThreadPoolExecutor executor;

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /** Runs r on the pool; a pool shut down by shutdown() is created again. */
    public synchronized void execute(Runnable r) {
        if (executor == null || executor.isShutdown()) {
            // Core and maximum size are both 8 and the queue is unbounded, so the first 8 tasks
            // get threads and later ones wait in comparator order; none is rejected for lack of
            // room. 11 is only the initial capacity.
            executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60L, TimeUnit.SECONDS,
                    new PriorityBlockingQueue<Runnable>(11, new RunnableComparator(this)));
        }
        // r is queued as is, not wrapped, so the comparator sees the callers' own runnables.
        executor.execute(r);
    }

    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
        }
    }
}
