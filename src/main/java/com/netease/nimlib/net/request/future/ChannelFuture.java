/*
 * Tracks one request from start to completion. A stored result, a failure cause or a cancel marker
 * decides the done, success and cancelled states, and listeners are told when one is set.
 * Callbacks run on the event loop of the dispatcher's channel: directly when the caller is already
 * on it, otherwise posted through ExecutorHelper. A listener added after completion is notified at
 * once. Registered listeners are notified again on every setResult, setFailure or successful
 * cancel, and the lock on this guards list creation and cancel.
 */
package com.netease.nimlib.net.request.future;

import com.netease.nimlib.net.request.EventLoop;
import com.netease.nimlib.net.request.executor.ExecutorHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 从请求发起到完成的抽象
 */
public class ChannelFuture {

    /**
     * Sentinels compared by identity: SUCCESS_RESULT stands in for a null result, and
     * CANCELED_RESULT marks cancellation.
     */
    private static final FutureResult SUCCESS_RESULT = new FutureResult("SUCCESS");
    private static final FutureResult CANCELED_RESULT = new FutureResult("CANCELED");

    private Object result;
    private Throwable cause;

    private RequestDispatcher request;
    private EventLoop eventLoop;
    private List<FutureListener> listeners;

    public ChannelFuture(RequestDispatcher request) {
        this.request = request;
        // The event loop is read once at construction, so the dispatcher must already have a
        // channel.
        this.eventLoop = request.getChannel().getEventLoop();
    }

    /**
     * 获取请求
     */
    public RequestDispatcher getRequest() {
        return request;
    }

    /**
     * 添加请求完成监听器。<br/>
     * 请求完成（成功、失败、取消）后，{@link FutureListener} 会被调用。<br/>
     *
     * @param listener {@link FutureListener}
     */
    public void addListener(FutureListener listener) {
        synchronized (this) {
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
            }
            // A listener equal to one already present is ignored and is not notified a second
            // time.
            if (listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
        }
        // Runs outside the lock and only fires if the future is already done; a listener added
        // earlier waits for notifyListeners.
        notifyListener(listener);
    }

    /**
     * 移除请求完成监听器
     */
    public void removeListeners() {
        if (listeners != null) {
            synchronized (this) {
                listeners.clear();
            }
        }
    }

    /**
     * 设置请求完成
     *
     * @param result 请求结果。默认为 null 时，同 {@link #isSuccess()} 结果一致
     */
    public void setResult(Object result) {
        // Storing the sentinel keeps isDone true for a null result, so setResult(null) gives
        // isDone true and isSuccess true.
        this.result = result == null ? SUCCESS_RESULT : result;
        // Clearing cause lets a later success replace an earlier failure.
        cause = null;
        notifyListeners();
    }

    /**
     * 设置请求失败
     *
     * @param cause 错误信息
     */
    public void setFailure(Throwable cause) {
        // The result is left untouched, so a failure after setResult keeps both set and isSuccess
        // returns false.
        this.cause = cause;
        notifyListeners();
    }

    public Throwable getCause() {
        return cause;
    }

    /**
     * 是否完成
     *
     * @return true 表示完成（成功、失败或取消皆返回true）
     */
    public boolean isDone() {
        return result != null || cause != null;
    }

    /**
     * 是否成功
     *
     * @return true 表示成功
     */
    public boolean isSuccess() {
        // Also true for a future that is not yet done, since a null cause and a null result pass
        // both checks.
        return cause == null && result != CANCELED_RESULT;
    }

    /**
     * 是否取消
     */
    public boolean isCancelled() {
        return result == CANCELED_RESULT;
    }

    /**
     * 取消请求
     *
     * @return true 表示取消
     */
    public boolean cancel() {
        if (isDone()) {
            return false;
        }
        synchronized (this) {
            // The check is repeated under the lock so that, of two concurrent cancels, only one
            // sets the marker and returns true.
            if (isDone()) {
                return false;
            }
            result = CANCELED_RESULT;
        }
        // Listeners are called outside the lock.
        notifyListeners();
        return true;
    }

    private void notifyListeners() {
        if (eventLoop.inEventLoop()) {
            notifyListenersInLoop();
        } else {
            ExecutorHelper.execute(eventLoop, new Runnable() {
                @Override
                public void run() {
                    notifyListenersInLoop();
                }
            });
        }
    }

    private void notifyListenersInLoop() {
        // Reads the field once so a later replacement of the list does not affect this pass; the
        // copy-on-write list lets a listener be added while this pass iterates.
        List<FutureListener> listeners = this.listeners;
        if (listeners == null) {
            return;
        }

        for (FutureListener futureListener : listeners) {
            futureListener.onComplete(this);
        }
    }

    private void notifyListener(final FutureListener listener) {
        if (!isDone()) {
            return;
        }
        if (eventLoop.inEventLoop()) {
            listener.onComplete(this);
        } else {
            ExecutorHelper.execute(eventLoop, new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(ChannelFuture.this);
                }
            });
        }
    }

    @Override
    public String toString() {
        return "ChannelFuture{" + super.toString() + ", result=" + result + ", cause=" + cause + "}";
    }

    /**
     * Exists so the sentinels print a readable name in ChannelFuture.toString.
     */
    private static final class FutureResult {

        String name;

        FutureResult(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "ChannelFutureResult " + name;
        }

    }
}
