package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Waits for work done on other threads (Volley's network threads, the log thread, the stub server)
 * while running the main looper, on which Volley delivers its results (Robolectric's PAUSED mode).
 */
public final class Await {
    private static final long TIMEOUT_MILLIS = 20000;
    private static final long STEP_MILLIS = 10;

    private Await() {
    }

    /** The clock moves on with real time, so delayed deliveries (Volley's image batches) run. */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        until(what, Duration.ofMillis(STEP_MILLIS), condition);
    }

    /** The clock moves on by clockStep every 10 ms, to reach work scheduled far ahead. */
    public static void until(String what, Duration clockStep, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(clockStep);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(STEP_MILLIS);
        }
    }
}
