// Stand-in for React Native's ReactApplicationContext (the real host can't run here): the app's context as modules see it.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * This stub extends ContextWrapper directly; React Native's extends ReactContext.
 */
public class ReactApplicationContext extends ContextWrapper {
    public ReactApplicationContext(Context base) {
        super(base);
    }
}
