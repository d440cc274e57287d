package com.netease.nimlib.net.request.executor;

import com.netease.nimlib.net.request.EventLoop;

/**
 * Runs a task on an event loop: at once when called on that loop's thread, else queued to it.
 */
public final class ExecutorHelper {

    private ExecutorHelper() {
    }

    public static void execute(EventLoop eventLoop, Runnable task) {
        if (eventLoop.inEventLoop()) {
            // Inline on the loop's thread, so this task runs ahead of tasks already queued there.
            task.run();
        } else {
            eventLoop.execute(task);
        }
    }
}
