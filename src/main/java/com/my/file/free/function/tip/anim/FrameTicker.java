/*
 * Runs a task on the main thread about every 16 ms, because the posted runnable reposts itself
 * after each run. stopLoop clears every pending post on this ticker's handler.
 */
package com.my.file.free.function.tip.anim;

import android.os.Handler;
import android.os.Looper;

public class FrameTicker {
    private final long frameDelay = 16;
    private Handler handler;

    public FrameTicker() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void startLoop(final Runnable task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.run();
                handler.postDelayed(this, frameDelay);
            }
        });
    }

    public void stopLoop() {
        handler.removeCallbacksAndMessages(null);
    }
}
