/*
 * Measures the time between successive tick() calls on the elapsed-realtime clock and derives how
 * much of a fixed duration is left, clamped to 0..duration. The first tick after construction or
 * reset() only stamps the clock and leaves remaining at 0.
 */
package unnamed;

import android.os.SystemClock;

public class CountdownTimer {
    private final long duration;
    private long elapsed;
    private long remaining;
    private long lastTickTime;

    public CountdownTimer(long duration)
    {
        this.duration = duration;
    }

    public void tick() {
        if (lastTickTime > 0) {
            // Example: duration 1000 and ticks 300 ms apart give elapsed 300 and remaining 700.
            elapsed = SystemClock.elapsedRealtime() - lastTickTime;
            remaining = duration - elapsed;
        } else {
            remaining = 0;
        }

        if (remaining < 0) {
            remaining = 0;
        }

        if (remaining > duration) {
            remaining = duration;
        }

        lastTickTime = SystemClock.elapsedRealtime();
    }

    public long getElapsed() {
        return elapsed;
    }

    public long getRemaining() {
        return remaining;
    }

    public void reset() {
        lastTickTime = 0;
        remaining = 0;
        elapsed = 0;
    }
}
