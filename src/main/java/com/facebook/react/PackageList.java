package com.facebook.react;

import com.selbezo.NimPackage;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The app's React packages. A real build generates this class from the app's native dependencies;
 * this app's one is NativeNim.
 */
public class PackageList {

    public PackageList(ReactNativeHost reactNativeHost) {
    }

    /**
     * Returns a new ArrayList on each call, so a caller may add to it; each call also builds a new
     * NimPackage.
     */
    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>(Collections.<ReactPackage>singletonList(new NimPackage()));
    }
}
