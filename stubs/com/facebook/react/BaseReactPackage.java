// Stand-in for React Native's BaseReactPackage: a package that builds its modules lazily, by name.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import javax.annotation.Nullable;

public abstract class BaseReactPackage implements ReactPackage {

    @Nullable
    public abstract NativeModule getModule(String name, ReactApplicationContext reactContext);

    public abstract ReactModuleInfoProvider getReactModuleInfoProvider();
}
