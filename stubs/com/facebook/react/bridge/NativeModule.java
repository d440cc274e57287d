// Stand-in for React Native's NativeModule (the real host can't run here).
package com.facebook.react.bridge;

import javax.annotation.Nonnull;

/**
 * Only getName here; React Native's NativeModule also has initialize and invalidate.
 */
public interface NativeModule {
    @Nonnull
    String getName();
}
