/*
 * Lazily created singleton that holds one fixed pool of two threads with an unbounded queue, so
 * extra tasks wait instead of being rejected. The nested holder class delays creating the pool
 * until getInstance() is first called, and class initialization makes that creation happen once.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, taskQueue);

    private ThreadPoolManager() {
    }

    private static class InstanceHolder {
        private static ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

}
