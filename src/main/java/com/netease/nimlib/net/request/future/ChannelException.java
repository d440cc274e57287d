package com.netease.nimlib.net.request.future;

/**
 * A failure of a channel: a link that can't be opened or that broke.
 */
public class ChannelException extends Exception {

    public ChannelException(String message) {
        super(message);
    }

    public ChannelException(String message, Throwable cause) {
        super(message, cause);
    }
}
