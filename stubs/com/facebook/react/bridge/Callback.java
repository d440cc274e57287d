// Stand-in for React Native's bridge Callback (the real one calls into JS, which can't run here).
package com.facebook.react.bridge;

/**
 * A call into the JS side.
 */
public interface Callback {
    void invoke(Object... args);
}
