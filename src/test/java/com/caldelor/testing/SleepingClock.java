/*
 * Replaces only sleep in Robolectric's paused SystemClock shadow with a real Thread.sleep; the
 * shadow's other clock methods stay as they are.
 */
package com.caldelor.testing;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock whose sleep blocks the calling thread as on a device. Robolectric's own only moves
 * its clock on, so a background loop that paces itself with SystemClock.sleep would flood the main
 * looper. Use with @Config(shadows = SleepingClock.class).
 */
@Implements(SystemClock.class)
public class SleepingClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
