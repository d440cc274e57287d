// Stand-in for React Native's ReadableArray (the real one is backed by native memory, which can't run here).
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    ArrayList<Object> toArrayList();
}
