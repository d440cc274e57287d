// Stand-in for React Native's ReactContextBaseJavaModule (the real host can't run here).
package com.facebook.react.bridge;

/**
 * Base of a native module; the host hands it the callback its events reach JS through.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {

    protected Callback mEventEmitterCallback;

    /**
     * The context is dropped here; React Native's base keeps it for getReactApplicationContext.
     */
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    public void setEventEmitterCallback(Callback eventEmitterCallback) {
        mEventEmitterCallback = eventEmitterCallback;
    }
}
