// Stand-in for React Native's WritableArray (the real one is backed by native memory, which can't run here).
package com.facebook.react.bridge;

import javax.annotation.Nullable;

public interface WritableArray extends ReadableArray {
    void pushMap(@Nullable ReadableMap map);
}
