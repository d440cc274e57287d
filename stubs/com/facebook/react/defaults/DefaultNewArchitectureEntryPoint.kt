// Stand-in for React Native's DefaultNewArchitectureEntryPoint (the real one loads native libraries, which can't run here).
package com.facebook.react.defaults

import com.facebook.soloader.SoLoader

object DefaultNewArchitectureEntryPoint {
  @JvmStatic
  var fabricEnabled: Boolean = false
    private set

  /** Turns the New Architecture on; like the real one, it needs SoLoader initialised first. */
  @JvmStatic
  fun load() {
    check(SoLoader.isInitialized()) { "SoLoader.init must run before load()" }
    fabricEnabled = true
  }
}
