// Stand-in for React Native's Promise (the real one settles a JS promise, which can't run here).
package com.facebook.react.bridge;

import javax.annotation.Nullable;

/**
 * What a module method settles once; whoever plays the JS side implements it.
 */
public interface Promise {
    /**
     * Only these two here; React Native's Promise also has reject overloads that take a Throwable.
     */
    void resolve(@Nullable Object value);

    void reject(String code, String message);
}
