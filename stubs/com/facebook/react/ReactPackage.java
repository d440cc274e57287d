// Stand-in for React Native's ReactPackage (the real host can't run here): a set of native modules.
package com.facebook.react;

/**
 * This stub declares no methods, unlike React Native's ReactPackage, which declares
 * createNativeModules and createViewManagers.
 */
public interface ReactPackage {
}
