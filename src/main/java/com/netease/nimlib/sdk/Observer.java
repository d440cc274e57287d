package com.netease.nimlib.sdk;

import java.io.Serializable;

/**
 * Hears the events a service's observe methods register it for, on the main thread.
 */
public interface Observer<T> extends Serializable {
    /**
     * Receives the event exactly as posted, which may be null.
     */
    void onEvent(T t);
}
