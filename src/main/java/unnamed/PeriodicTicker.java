/*
 * Calls registered listeners again and again on the given looper's thread, each time with the time
 * since the previous tick. start() resets the CountdownTimer and posts message 1. Each handled
 * message ticks the timer, notifies the listeners and then posts itself again after the timer's
 * remaining time. The running flag is true while stopped and false while ticking, and stop()
 * removes any queued message.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class PeriodicTicker {
    public interface TickListener
    {
        void onTick(long elapsed);
    }

    private final Handler handler;
    private final CountdownTimer timer;
    private final List<TickListener> listeners = new ArrayList<>();
    private final List<TickListener> pendingListeners = new ArrayList<>();
    /**
     * Volatile so the handler thread sees start() and stop() calls made on other threads.
     */
    private volatile boolean running = true;
    private final Object lock = new Object();

    public PeriodicTicker(Looper looper, long duration) {
        this.timer = new CountdownTimer(duration);
        this.handler = new TickHandler(looper);
    }

    final public void start() {
        if (running) {
            running = false;
            synchronized (lock) {
                timer.reset();
            }
            handler.sendMessage(handler.obtainMessage(1));
        }
    }

    final public void stop() {
        if (!running) {
            running = true;
            handler.removeMessages(1);
        }
    }

    public void addListener(TickListener listener) {
        if (listener != null) {
            synchronized (lock) {
                // The same listener is registered at most once.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    private void notifyListeners(long elapsed) {
        // The loop walks a copy, so a listener that calls addListener during onTick does not
        // change the list being iterated.
        pendingListeners.addAll(listeners);
        for (TickListener listener : pendingListeners) {
            listener.onTick(elapsed);
        }
        pendingListeners.clear();
    }

    private class TickHandler extends Handler {
        public TickHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!running) {
                long remaining;
                synchronized (lock) {
                    timer.tick();
                    long elapsed = timer.getElapsed();
                    notifyListeners(elapsed);
                    remaining = timer.getRemaining();
                }
                // The next tick waits duration minus the gap since the previous tick, floored at
                // 0; right after start() there is no previous stamp, so it follows at once.
                sendMessageDelayed(obtainMessage(1), remaining);
            }
        }
    }
}
