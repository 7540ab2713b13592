/*
 * Alternately idles Robolectric's main looper and sleeps 20 ms until the condition holds, failing
 * with an assertion after about ten seconds.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the main looper until a condition holds that background work brings about.
 */
public final class Await {

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper.idleMainLooper();
        // The first check follows an idle, so work already posted to the main thread runs before
        // it.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
