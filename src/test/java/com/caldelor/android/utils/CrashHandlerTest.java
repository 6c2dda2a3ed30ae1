/*
 * Checks the crash handler that ReaderApp.onCreate installs. With storage mounted, an uncaught
 * exception on a worker thread is written to 17read.log in AppConfig.duBaDir. It is then passed to
 * the default handler that was set before onCreate ran. With storage removed, nothing is written
 * and the exception is only passed on.
 */
package com.caldelor.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.config.AppConfig;
import com.caldelor.testing.Host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final File log = new File(AppConfig.duBaDir, "17read.log");

    /** Starts the app's crash handler over a recording one, then lets a worker thread crash. */
    private List<Throwable> crash(String message) throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> chained = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.add(e));
        try {
            ((ReaderApp) RuntimeEnvironment.getApplication()).onCreate();
            Thread worker = new Thread(() -> {
                throw new IllegalStateException(message);
            });
            worker.start();
            worker.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        return chained;
    }

    @Test
    public void uncaughtExceptionIsWrittenToTheLogFile() throws Exception {
        Host.mountStorage();
        log.delete();
        List<Throwable> chained = crash("boom");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The whole text must match: a "yyyy-MM-dd HH:mm:ss" stamp, CRLF, one line containing the
        // test class name, then "-----message:boom" and LF; because '.' matches no line break, the
        // trace part must sit on that single line.
        assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\r\n.*CrashHandlerTest.*-----message:boom\n"));
        assertEquals("boom", chained.get(0).getMessage());
    }

    @Test
    public void withoutStorageTheCrashIsOnlyPassedOn() throws Exception {
        Host.mountStorage();
        log.delete();
        // Storage is removed after mounting, so the handler sees no card when the crash happens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Exactly one exception, the one thrown, reaches the previous handler.
        assertEquals(1, crash("no card").size());
        assertFalse(log.exists());
    }
}
