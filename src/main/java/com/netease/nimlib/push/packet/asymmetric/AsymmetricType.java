package com.netease.nimlib.push.packet.asymmetric;

/**
 * The asymmetric algorithm a link negotiates; it decides which property tags hold the keys.
 */
public enum AsymmetricType {
    /**
     * Any code choosing property tags by type has to handle both values.
     */
    RSA,
    SM2
}
