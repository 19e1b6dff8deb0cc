/*
 * Runs background work for the transfer code on a cached thread pool, which starts threads as
 * needed and reuses idle ones. Delayed work goes through a single scheduler thread that only hands
 * each task to the pool when its delay runs out, so a long task never holds up later timers.
 * execute and post do the same thing, and postDelayed and runDelayed both route to executeDelayed.
 */
package com.my.file.free.function.transfer.sdk.net.ipmsg;

import com.my.file.free.function.transfer.TransferThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Background threads of the transfer: a growing pool for the work and one timer thread that
 * hands delayed work to the pool.
 */
public class TaskRunner {

    private static final TransferThreadFactory threadFactory = new TransferThreadFactory();
    private static final ExecutorService pool = Executors.newCachedThreadPool(threadFactory);
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(threadFactory);

    private TaskRunner() {
    }

    public static void execute(Runnable task) {
        pool.execute(task);
    }

    public static void post(Runnable task) {
        pool.execute(task);
    }

    public static void executeDelayed(final Runnable task, long delayMillis) {
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                pool.execute(task);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        executeDelayed(task, delayMillis);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        executeDelayed(task, delayMillis);
    }
}
