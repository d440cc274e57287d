package com.netease.nimlib.abtest;

/**
 * Values that an A/B test may tune: the QUIC transport's parameters and the WebSocket probe's
 * time limits (milliseconds). The probe's own limit is shorter than the call's, so a silent peer
 * ends as a probe timeout rather than a call failure.
 */
public final class ABTestConfig {

    private ABTestConfig() {
    }

    /** QUIC idle timeout, ms. */
    public static int getQuicPrimaryParam() {
        // The 10000 ms keep-alive below is a third of this 30000 ms idle timeout, so a quiet live
        // link still sends traffic before it would idle out.
        return 30000;
    }

    /** QUIC keep-alive interval, ms. */
    public static int getQuicSecondaryParam() {
        return 10000;
    }

    /** QUIC flags: 0 for none. */
    public static int getQuicTertiaryParam() {
        return 0;
    }

    public static long getWebSocketConnectTimeout() {
        return 5000L;
    }

    public static long getWebSocketReadTimeout() {
        return 5000L;
    }

    public static long getWebSocketWriteTimeout() {
        return 5000L;
    }

    public static long getWebSocketCallTimeout() {
        return 10000L;
    }

    /**
     * 5000 ms against the 10000 ms call timeout; keep it below that, or a silent peer ends as a
     * call failure.
     */
    public static long getWebSocketProbeTimeout() {
        return 5000L;
    }

    /** The longest a scheduled probe may wait in the queue before it is dropped. */
    public static long getWebSocketProbeMaxDelay() {
        return 60000L;
    }
}
