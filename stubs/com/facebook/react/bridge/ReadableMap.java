// Stand-in for React Native's ReadableMap (the real one is backed by native memory, which can't run here).
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * A map that crossed from JS; numbers come back as Double, as they are in JS.
 */
public interface ReadableMap {
    HashMap<String, Object> toHashMap();
}
