/*
 * Provides one process-wide thread pool, held by the single enum constant, that runs submitted
 * Runnables in the background.
 */
package com.base.pay.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池帮助类
 *
 */
public enum ExecutorHelper {

    INSTANCE;

    private BlockingQueue<Runnable> mPoolWorkQueue = new LinkedBlockingQueue<>();

    /**
     * The work queue is unbounded, so tasks queue up behind the three core threads and the maximum
     * of five threads is not reached.
     */
    private ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(3,
            5, 60L, TimeUnit.SECONDS, mPoolWorkQueue);

    public void execute(Runnable runnable) {
        mThreadPoolExecutor.execute(runnable);
    }
}
