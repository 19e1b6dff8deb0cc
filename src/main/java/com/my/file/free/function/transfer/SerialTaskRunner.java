/*
 * Runs submitted tasks one after another on a shared thread pool. Each task is wrapped so that,
 * when it ends, even by throwing, the wrapper pulls the next queued task and hands it to the pool.
 * All queue polling and currentTask updates happen under one lock, so a new task starts the chain
 * only when nothing is in progress.
 */
package com.my.file.free.function.transfer;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SerialTaskRunner {
    public static final String TAG = SerialTaskRunner.class.getSimpleName();
    private final Queue<Runnable> taskQueue = new ConcurrentLinkedQueue<>();
    private final ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(3, 16, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(80));
    private boolean isRunning = false;
    private final Object lock = new Object();
    private Runnable currentTask;
    private static SerialTaskRunner instance;

    public static SerialTaskRunner getInstance() {
        // Lazy creation under the class lock, so concurrent first calls still build only one
        // runner.
        synchronized (SerialTaskRunner.class) {
            if (instance == null) {
                instance = new SerialTaskRunner();
            }
        }
        return instance;
    }

    public void enqueue(Runnable task) {
        synchronized (lock) {
            if (!isRunning) {
                taskQueue.offer(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            runNextTask();
                        }
                    }
                });
                // While a task is in progress, currentTask is non-null and the new task just waits
                // in the queue. When the queue empties, polling leaves currentTask null, so the
                // next enqueue restarts the chain.
                if (currentTask == null) {
                    runNextTask();
                }
            }
        }
    }

    private boolean pollNextTask() {
        currentTask = taskQueue.poll();
        return currentTask != null;
    }

    private void runNextTask() {
        synchronized (lock) {
            if (pollNextTask()) {
                mThreadPool.execute(currentTask);
            }
        }

    }


    /**
     * Counts only tasks still queued; the task now running has already been polled out.
     */
    public int getPendingCount() {
        return taskQueue.size();
    }
}
