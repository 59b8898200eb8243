/*
 * Wraps a ThreadPoolExecutor whose size and queue length are set in the constructor. init must run
 * before addTask, since executor is null until then.
 */
package com.garvorio.base.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed number of worker threads over a bounded queue of tasks. init() starts it; a task
 * added while the queue is full is refused (RejectedExecutionException).
 */
public class ThreadPool {
    public int threadCount;
    public int queueSize;
    public ThreadPoolExecutor executor;

    public ThreadPool(int threadCount, int queueSize) {
        this.threadCount = threadCount;
        this.queueSize = queueSize;
    }

    public void init() {
        // Core and maximum size are equal, so the pool never grows past threadCount and the zero
        // keep-alive time has no effect.
        executor = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(queueSize));
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
