/*
 * Holds the JVM-wide test state that tests share. server() and serverDown() switch the system
 * proxy properties that all of the app's HTTP uses. isolated() resets the app's private statics
 * through reflection with field, setStatic and get. The waiting helpers poll a condition every 20
 * ms, and waitFor and quiet also run the main looper, so that work background threads post to it
 * can finish. pool() reads AppManager's executor, the same pool that quiet, holdPool and the
 * rule's after() watch or stop; next and screen let StartApp move through activities and print
 * them.
 */
package com.caldelor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelor.android.activity.BookShelfActivity;
import com.caldelor.android.config.AppConfig;
import com.caldelor.android.database.DatabaseHelper;
import com.caldelor.android.utils.AppManager;
import com.caldelor.read.market.download.DownloadManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import market.server.MarketServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part under Robolectric, shared by the tests and the start command: the stand-in
 * market server (one per JVM, on a free port, reached through the JVM's HTTP proxy setting),
 * mounted external storage, and waiting for the app's background threads.
 */
public final class Host {
    /**
     * One server per JVM; nothing here stops it.
     */
    private static MarketServer server;

    private Host() {
    }

    /** Starts the stand-in server once and points the JVM's HTTP proxy at it. */
    public static synchronized MarketServer server() {
        // The method is synchronized, so concurrent first calls start only one server.
        if (server == null) {
            try {
                // Port 0 lets the system choose a free port, which port() then reports.
                server = MarketServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Set on every call, even when the server already runs, which undoes serverDown or a
        // test's own proxy port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Points the proxy at a closed port: every request fails as with no network. */
    public static void serverDown() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    /** External storage mounted, with the app's folders present (AppConfig keeps the first test's paths). */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Paths come from AppConfig; mkdirs leaves folders that already exist alone.
        for (String dir : new String[] {AppConfig.duBaDir, AppConfig.booksDir, AppConfig.downloadDir,
                AppConfig.iconPathDir}) {
            new File(dir).mkdirs();
        }
    }

    /**
     * A test's own share of the app's static state, as a rule. Before the test: a new, empty
     * database, DownloadManager's queue, statuses and thread count and the shelf's selection as at
     * the app's start, and the proxy pointed at the server again if one runs. After it, while Robolectric still holds the
     * test's main looper: the jobs that it left on the app's pool end.
     */
    public static TestRule isolated() {
        return new ExternalResource() {
            @Override
            protected void before() {
                setStatic(DatabaseHelper.class, "instance", null);
                DownloadManager.tasks.clear();
                DownloadManager.statuses.clear();
                DownloadManager.pendingUrls.clear();
                // activeCount is private, so it is reset through reflection, as are the other
                // fields here.
                setStatic(DownloadManager.class, "activeCount", 0);
                ((Map<?, ?>) get(BookShelfActivity.class, null, "selectedBooks")).clear();
                ((Map<?, ?>) get(BookShelfActivity.class, null, "selectedPositions")).clear();
                // Points the proxy back at the server if one has been started; otherwise clears it
                // so that requests go direct.
                if (server != null) {
                    server();
                } else {
                    System.clearProperty("http.proxyHost");
                    System.clearProperty("http.proxyPort");
                }
            }

            @Override
            protected void after() {
                ThreadPoolExecutor pool = pool();
                if (pool != null) {
                    // shutdownNow interrupts running jobs and drops queued ones;
                    // awaitTermination's result is ignored, so a job still running after 60 s does
                    // not fail the test.
                    pool.shutdownNow();
                    try {
                        pool.awaitTermination(60, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        };
    }

    /** Sets a private static field of the app's. */
    public static void setStatic(Class<?> owner, String name, Object value) {
        try {
            field(owner, name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A private field of the app's, of the object or (object null) of the class. */
    public static Object get(Class<?> owner, Object object, String name) {
        try {
            return field(owner, name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> owner, String name) {
        try {
            // getDeclaredField looks only in owner itself, not in its superclasses; both checked
            // exceptions become IllegalStateException.
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, letting background threads post to it, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        return waitForThreads(() -> {
            // Each poll moves the looper's clock on 50 ms, running what falls due, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, timeoutMillis);
    }

    /** Waits, the main looper standing still, until the app's background threads make the condition hold. */
    public static boolean waitForThreads(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before the clock, so one that already holds returns true at
        // once; otherwise it is polled every 20 ms until the deadline passes.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller and reports the wait as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * Waits until no job runs or waits on the app's pool and nothing is due on the main looper:
     * what the test started has had its whole effect.
     */
    public static boolean quiet(long timeoutMillis) {
        return waitFor(() -> {
            ThreadPoolExecutor pool = pool();
            // && binds tighter than ||: the pool is either absent or has no active or queued job,
            // and in both cases the looper must be idle. getActiveCount is an approximation, which
            // is why quiet keeps polling until the timeout.
            return (pool == null || pool.getActiveCount() == 0 && pool.getQueue().isEmpty())
                    && shadowOf(Looper.getMainLooper()).isIdle();
        }, timeoutMillis);
    }

    private static ThreadPoolExecutor pool() {
        // Reads AppManager's private executor; null when there is none.
        return (ThreadPoolExecutor) get(AppManager.class, AppManager.getInstance(), "executor");
    }

    /** Keeps every thread of the app's pool busy, so that what the app hands it waits, until the latch counts down. */
    public static CountDownLatch holdPool() {
        CountDownLatch hold = new CountDownLatch(1);
        // Eight blockers fill the pool only if it runs at most eight threads at once.
        for (int i = 0; i < 8; i++) {
            AppManager.getInstance().execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        return hold;
    }

    /** Whether every thread of the given class has ended. */
    public static boolean ended(Class<? extends Thread> type) {
        // Checks a snapshot of the threads alive at the time of the call.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(type::isInstance);
    }

    /** Moves the main looper's clock on by the given time, running what comes due; waits for no thread. */
    public static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the next activity that the given one asked for, or returns null. */
    public static Activity next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each request is started only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visible text of a view tree, one view a line, indented by depth. */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, 0, out);
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        // A hidden view is left out together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        // Only ids in the app's own package space (0x7f) are named; framework ids and View.NO_ID
        // are skipped, so getResourceEntryName is never asked for a name that does not exist.
        if (view.getId() >>> 24 == 0x7f) {
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
