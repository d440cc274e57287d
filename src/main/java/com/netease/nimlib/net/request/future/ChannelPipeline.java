/*
 * Every event and action is wrapped in a task and passed through ExecutorHelper: it runs inline
 * when the caller is already on the loop, otherwise it is queued in order. Between connect and
 * whichever of channel active or exception fires first, the pending connect future is held in
 * connectFuture. takeConnectFuture clears it, so only that first event settles the future and
 * later events only reach the handlers.
 */
package com.netease.nimlib.net.request.future;

import android.util.SparseArray;

import com.netease.nimlib.net.request.EventLoop;
import com.netease.nimlib.net.request.executor.ExecutorHelper;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Carries a channel's events to the handlers added to it, always on the channel's event loop,
 * and its writes and close to the channel. A connect started here completes when the channel
 * turns active and fails on the first exception fired before that.
 */
public class ChannelPipeline {

    /**
     * Receives a channel's events; each method does nothing unless overridden.
     */
    public interface Handler {
        default void channelActive() {
        }

        default void channelRead(Object msg) {
        }

        default void channelReadComplete() {
        }

        default void channelInactive() {
        }

        default void exceptionCaught(Throwable cause) {
        }
    }

    private final RequestDispatcher channel;
    private final EventLoop eventLoop;
    /**
     * Copy-on-write, so a handler can be added from any thread while the loop iterates; each event
     * reaches handlers in the order they were added.
     */
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    /**
     * Touched only on the event loop, so no lock guards it; null while no connect is pending.
     */
    private ChannelFuture connectFuture;

    public ChannelPipeline(RequestDispatcher channel, EventLoop eventLoop) {
        this.channel = channel;
        this.eventLoop = eventLoop;
    }

    public EventLoop eventLoop() {
        return eventLoop;
    }

    public void addLast(Handler handler) {
        handlers.add(handler);
    }

    ChannelFuture connect(final String host, final int port, final SparseArray<Object> options, final long timeoutMs) {
        final ChannelFuture future = new ChannelFuture(channel);
        ExecutorHelper.execute(eventLoop, new Runnable() {
            @Override
            public void run() {
                if (future.isDone()) {
                    // cancelled before its turn: nothing is opened
                    return;
                }
                // Stored before initialize and connect, because a transport that connects inline
                // fires channel active during connect, and that task must find this future.
                connectFuture = future;
                try {
                    channel.initialize(options, timeoutMs);
                    if (!channel.getTransport().connect(new InetSocketAddress(host, port))) {
                        throw new ChannelException("connect not started: " + host + ":" + port);
                    }
                } catch (Throwable t) {
                    // Runs inline here on the loop, so the future is failed first and only then is
                    // the channel closed.
                    fireExceptionCaught(t);
                    channel.close();
                }
            }
        });
        return future;
    }

    public void fireChannelActive() {
        ExecutorHelper.execute(eventLoop, new Runnable() {
            @Override
            public void run() {
                ChannelFuture future = takeConnectFuture();
                if (future != null) {
                    // The done check and the settling happen under the future's lock, so they form
                    // one step.
                    synchronized (future) {
                        if (!future.isDone()) {
                            future.setResult(null);
                        } else if (future.isCancelled()) {
                            // cancelled while connecting: the link is not wanted
                            channel.close();
                        }
                    }
                }
                // Handlers hear channel active after the future is settled, whether or not a
                // connect was pending.
                for (Handler handler : handlers) {
                    handler.channelActive();
                }
            }
        });
    }

    public void fireChannelRead(final Object msg) {
        fire(handler -> handler.channelRead(msg));
    }

    public void fireChannelReadComplete() {
        fire(Handler::channelReadComplete);
    }

    public void fireChannelInactive() {
        fire(Handler::channelInactive);
    }

    /** Hands one event to every handler, on the event loop. */
    private void fire(final Consumer<Handler> event) {
        ExecutorHelper.execute(eventLoop, new Runnable() {
            @Override
            public void run() {
                for (Handler handler : handlers) {
                    event.accept(handler);
                }
            }
        });
    }

    public void fireExceptionCaught(final Throwable cause) {
        ExecutorHelper.execute(eventLoop, new Runnable() {
            @Override
            public void run() {
                ChannelFuture future = takeConnectFuture();
                if (future != null) {
                    synchronized (future) {
                        if (!future.isDone()) {
                            future.setFailure(cause);
                        }
                    }
                }
                for (Handler handler : handlers) {
                    handler.exceptionCaught(cause);
                }
            }
        });
    }

    /**
     * Hands the bytes (a ByteBuffer) to the channel's transport on the event loop.
     */
    public ChannelFuture writeAndFlush(final Object event) {
        final ChannelFuture future = new ChannelFuture(channel);
        ExecutorHelper.execute(eventLoop, new Runnable() {
            @Override
            public void run() {
                // The event is cast to ByteBuffer, so callers pass encoded bytes; the transport
                // settles the returned future.
                channel.getTransport().write((ByteBuffer) event, future);
            }
        });
        return future;
    }

    public void close() {
        ExecutorHelper.execute(eventLoop, new Runnable() {
            @Override
            public void run() {
                // This close future is made here and not returned, so callers of close don't see
                // its outcome.
                channel.doClose(new ChannelFuture(channel));
            }
        });
    }

    /**
     * Read and clear in one step on the loop, so one connect future is settled by at most one
     * event.
     */
    private ChannelFuture takeConnectFuture() {
        ChannelFuture future = connectFuture;
        connectFuture = null;
        return future;
    }
}
