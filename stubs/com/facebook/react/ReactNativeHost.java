// Stand-in for React Native's ReactNativeHost (the real host can't run here): the app's packages and JS entry.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {

    /**
     * The application is dropped here; React Native's ReactNativeHost keeps it for getApplication.
     */
    protected ReactNativeHost(Application application) {
    }

    public abstract List<ReactPackage> getPackages();

    public String getJSMainModuleName() {
        return "index";
    }

    public abstract boolean getUseDeveloperSupport();
}
