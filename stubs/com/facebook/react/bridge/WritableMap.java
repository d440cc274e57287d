// Stand-in for React Native's WritableMap (the real one is backed by native memory, which can't run here).
package com.facebook.react.bridge;

import javax.annotation.Nullable;

public interface WritableMap extends ReadableMap {
    void putString(String key, @Nullable String value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);

    void putMap(String key, @Nullable ReadableMap value);
}
