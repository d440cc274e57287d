/*
 * Tasks go into an unbounded queue. A single daemon thread, started in the constructor, takes them
 * and runs them one at a time, so everything run here is serialized.
 */
package com.netease.nimlib.net.request;

import com.netease.nimlib.log.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One daemon thread that runs the tasks handed to it, one after another in the order given.
 */
public class EventLoop {

    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Thread thread;

    public EventLoop(String name) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runTasks();
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    public boolean inEventLoop() {
        return Thread.currentThread() == thread;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    private void runTasks() {
        while (true) {
            Runnable task;
            try {
                // take blocks while the queue is empty. An interrupt is the only way out of the
                // loop, and any tasks still queued then never run.
                task = tasks.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                task.run();
            } catch (Throwable t) {
                Logger.e("EventLoop", "task failed on " + thread.getName(), t);
            }
        }
    }
}
