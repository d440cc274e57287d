package com.netease.nimlib.net.http.dns;

import com.netease.nimlib.log.Logger;

import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Resolves a host name to an IP address within a time limit.
 */
public final class HostResolver {

    private static final String TAG = "HostResolver";

    private HostResolver() {
    }

    /**
     * @return the host's IP address, or null when it can't be resolved within timeoutMs
     */
    public static String resolveIp(final String host, long timeoutMs) {
        // Returns null at once without starting a thread.
        if (host == null || host.isEmpty()) {
            return null;
        }
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return InetAddress.getByName(host).getHostAddress();
            }
        });
        // The lookup itself can't be interrupted, so it runs on its own daemon thread and is
        // abandoned when the time is up.
        Thread thread = new Thread(task, "HostResolver");
        thread.setDaemon(true);
        thread.start();
        try {
            // Waits at most timeoutMs. A timeout, an unknown host (ExecutionException) or an
            // interrupt all end in null.
            return task.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            // The interrupt does not stop the lookup. Each call starts its own thread, so many
            // timed-out calls leave as many lookups running.
            task.cancel(true);
            Logger.d(TAG, "resolve " + host + " failed: " + e);
            return null;
        }
    }
}
