/*
 * Builds the process-wide React Native host and, when the process starts, initializes native
 * loading, Expo lifecycle hooks, the NIM SDK and, in the main process only, Heytap push.
 * reactNativeHost wraps a DefaultReactNativeHost in Expo's ReactNativeHostWrapper, and reactHost
 * is derived from that same host. In onCreate, SoLoader is initialized before load() so the native
 * libraries load() needs can be resolved.
 */
package com.bravorix.mchatpp

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.load
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.heytap.msp.push.HeytapPushManager
import com.selbezo.NimSDKManager
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ReactNativeHostWrapper

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost = ReactNativeHostWrapper(
      this,
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> {
          // Packages come only from the autolinked PackageList; none are added by hand.
          val packages = PackageList(this).packages
          return packages
        }

        override fun getJSMainModuleName(): String = ".expo/.virtual-metro-entry"

        // Developer support is off for every build type, so the dev menu and bundler reload are
        // unavailable.
        override fun getUseDeveloperSupport(): Boolean = false

        override val isNewArchEnabled: Boolean = true
        override val isHermesEnabled: Boolean = true
      })

  /**
   * The getter calls createReactHost on each read, always passing the shared reactNativeHost.
   */
  override val reactHost: ReactHost
    get() = ReactNativeHostWrapper.createReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    SoLoader.init(this, OpenSourceMergedSoMapping)
    // Load the native entry point for the New Architecture.
    load()
    ApplicationLifecycleDispatcher.onApplicationCreate(this)

    // 初始化网易云信 SDK
    NimSDKManager.onApplicationCreate(this)

    // An Application is created in each process the app runs in, so this check keeps push
    // initialization out of helper processes.
    if (NimSDKManager.isMainProcess(this)) {
      android.util.Log.d("MainApplication", "current is main process, init oppo push")
      HeytapPushManager.init(this, true)
      android.util.Log.d("MainApplication", "OPPO push init success")
    } else {
      android.util.Log.d("MainApplication", "current is not main process, skip oppo push init")
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Expo modules are notified only after the framework has handled the change.
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
