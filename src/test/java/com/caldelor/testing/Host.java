package com.caldelor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelor.android.config.AppConfig;
import com.caldelor.android.database.DatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import market.server.MarketServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part under Robolectric, shared by the tests and the start command: the stand-in
 * market server (one per JVM, on a free port, reached through the JVM's HTTP proxy setting),
 * mounted external storage, and waiting for the app's background threads.
 */
public final class Host {
    private static MarketServer server;

    private Host() {
    }

    /** Starts the stand-in server once and points the JVM's HTTP proxy at it. */
    public static synchronized MarketServer server() {
        if (server == null) {
            try {
                server = MarketServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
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
        for (String dir : new String[] {AppConfig.duBaDir, AppConfig.booksDir, AppConfig.downloadDir,
                AppConfig.iconPathDir}) {
            new File(dir).mkdirs();
        }
    }

    /** Drops DatabaseHelper's singleton, so this test's app opens a new, empty database. */
    public static void freshDatabase() {
        try {
            java.lang.reflect.Field f = DatabaseHelper.class.getDeclaredField("instance");
            f.setAccessible(true);
            if (f.get(null) != null) {
                ((DatabaseHelper) f.get(null)).close();
            }
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, letting background threads post to it, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets background work and delayed messages run for the given time. */
    public static void settle(long millis) {
        waitFor(() -> false, millis);
    }

    /** Starts the next activity that the given one asked for, or returns null. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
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
