/*
 * Static helpers for tests. until polls a condition while draining the main looper, and startUp
 * and forMillis are fixed-length waits built on it with a condition that never holds. None of them
 * fails at the deadline; callers check the outcome themselves.
 */
package com.zalratia.StandardsApp;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the paused main looper while the app's background work (AsyncTasks, HTTP requests to the
 * stand-in) goes on, until a condition holds or ten seconds have passed. A message posted to the
 * main looper is run within a fraction of a millisecond: android-async-http 1.4.4 holds a response
 * handler only weakly while its message waits in the queue, so a message left waiting (behind a
 * sleep between idles, or behind the start-up's work on the main thread) may lose its callback to
 * a garbage collection.
 */
public final class Wait {

    /**
     * Used only by until(condition); the other entry points pass their own limit.
     */
    private static final long TIMEOUT_MILLIS = 10000;

    private Wait() {
    }

    public static void until(BooleanSupplier condition) {
        until(condition, TIMEOUT_MILLIS);
    }

    /**
     * Lets the start-up's requests (the cloud checks of the first screen in this process) finish
     * before a step whose reply callback the test reads.
     */
    public static void startUp() {
        forMillis(3000);
    }

    /** Lets the background work go on for this long, running what it posts. */
    public static void forMillis(long millis) {
        // The condition is always false, so this always runs the full time: forMillis(3000) blocks
        // the caller for about three seconds while posted messages keep running.
        until(() -> false, millis);
    }

    /** As until(condition), waiting at most millis. */
    public static void until(BooleanSupplier condition, long millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // nanoTime is monotonic, so a change of wall clock can't stretch or cut the wait; 10000 ms
        // becomes 10,000,000,000 ns.
        long deadline = System.nanoTime() + millis * 1000000L;
        // One idle before the first check runs what is already queued, so a condition that queued
        // work satisfies passes without any parking.
        main.idle();
        // Ends quietly at the deadline even if the condition never held.
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            // With an empty queue the thread parks for 0.1 ms and looks again; as soon as anything
            // is queued it runs at once, so no message waits behind a long sleep.
            if (main.isIdle()) {
                LockSupport.parkNanos(100000);
            } else {
                main.idle();
            }
        }
    }
}
