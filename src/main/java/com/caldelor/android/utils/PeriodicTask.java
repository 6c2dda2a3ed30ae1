package com.caldelor.android.utils;

import android.os.Handler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class PeriodicTask {
    private Handler tickHandler = new TickHandler(this);
    volatile boolean running;

    /**
     * The first tick runs after 2 s, then intervalTime seconds after each run ends. Every call
     * creates a new executor, shutting down the one an earlier call made.
     */
    public void startPeriodic(long intervalTime) {
        if (executor != null) {
            executor.shutdown();
        }
        running = true;
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleWithFixedDelay(new TickRunnable(),
                2L, intervalTime, TimeUnit.SECONDS);
    }

    /**
     * Clears the flag and shuts the executor down, so no later run is scheduled.
     */
    public void stop() {
        running = false;
        executor.shutdown();
    }

    public abstract void onTick();

    public abstract void onTimeout();

    private ScheduledExecutorService executor;

    private class TickRunnable implements Runnable {

        @Override
        public void run() {
            if (running) {
                onTick();
                // onTick ran on the executor thread; onTimeout reaches the Handler's thread
                // through message 8.
                tickHandler.sendEmptyMessage(8);
            }
        }
    }
}
