package com.netease.nimlib.concurrent.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named thread pool that runs tasks in the order they are handed in, on threads named after it.
 */
public class TaskExecutor {

    /**
     * Pool sizes and how long an idle thread is kept.
     */
    public static class Config {
        public final int core;
        /**
         * With the unbounded queue below, the pool never grows past core threads, so max only has
         * to be at least core.
         */
        public final int max;
        public final int keepAliveMs;
        public final boolean allowCoreTimeout;

        public Config(int core, int max, int keepAliveMs, boolean allowCoreTimeout) {
            this.core = core;
            this.max = max;
            this.keepAliveMs = keepAliveMs;
            this.allowCoreTimeout = allowCoreTimeout;
        }
    }

    private final ThreadPoolExecutor executor;

    public TaskExecutor(final String name, Config config) {
        final AtomicInteger count = new AtomicInteger();
        // The queue is unbounded, so tasks wait for the core threads rather than being refused.
        executor = new ThreadPoolExecutor(config.core, config.max, config.keepAliveMs, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Threads are named name#1, name#2 and so on. The count only grows, so a thread
                // started after a timeout gets a new number.
                Thread thread = new Thread(r, name + "#" + count.incrementAndGet());
                // Daemon threads don't keep the JVM alive, so queued tasks may never run at exit.
                thread.setDaemon(true);
                return thread;
            }
        });
        // With true, core threads also end after keepAliveMs idle. That needs keepAliveMs above 0,
        // else IllegalArgumentException.
        executor.allowCoreThreadTimeOut(config.allowCoreTimeout);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
