package com.netease.nimlib.push.net.lbs.link;

/**
 * The transport a link runs over.
 */
public enum LinkType {
    /**
     * QUIC is the only value, so a switch on LinkType sees no other.
     */
    QUIC
}
