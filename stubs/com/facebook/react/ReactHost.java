// Stand-in for React Native's ReactHost (the real one runs the JS engine, which can't run here).
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.model.ReactModuleInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the host's part for whoever plays the JS side: builds the app's native modules from the
 * host's packages when asked for one by name (as JS's module registry does), and hands what a
 * module emits to the listeners added here. getNativeModule and addEventListener are the JS side's
 * way in; the real host has no such members.
 */
public class ReactHost {

    private final ReactApplicationContext reactContext;
    private final ReactNativeHost reactNativeHost;
    private final Map<String, NativeModule> modules = new HashMap<>();
    private final List<Callback> listeners = new CopyOnWriteArrayList<>();

    public ReactHost(Context context, ReactNativeHost reactNativeHost) {
        this.reactContext = new ReactApplicationContext(context);
        this.reactNativeHost = reactNativeHost;
    }

    /** The module registered under name, built on first use; null if no package has it. */
    public synchronized NativeModule getNativeModule(String name) {
        NativeModule module = modules.get(name);
        if (module != null) {
            return module;
        }
        for (ReactPackage reactPackage : reactNativeHost.getPackages()) {
            // Only BaseReactPackage instances are asked for modules here; React Native's host also
            // takes modules from a plain ReactPackage's createNativeModules.
            if (!(reactPackage instanceof BaseReactPackage)) {
                continue;
            }
            BaseReactPackage basePackage = (BaseReactPackage) reactPackage;
            ReactModuleInfo info = basePackage.getReactModuleInfoProvider().getReactModuleInfos().get(name);
            if (info == null || !name.equals(info.name())) {
                continue;
            }
            module = basePackage.getModule(name, reactContext);
            if (module != null) {
                if (module instanceof ReactContextBaseJavaModule) {
                    ((ReactContextBaseJavaModule) module).setEventEmitterCallback(this::emit);
                }
                modules.put(name, module);
                return module;
            }
        }
        return null;
    }

    /** Hears each event a module emits, as invoke(eventName, data). */
    public void addEventListener(Callback listener) {
        listeners.add(listener);
    }

    private void emit(Object... args) {
        for (Callback listener : listeners) {
            listener.invoke(args);
        }
    }
}
