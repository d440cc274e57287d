// Stand-in for React Native's ReactApplication (the real host can't run here).
package com.facebook.react

interface ReactApplication {
  val reactNativeHost: ReactNativeHost
  val reactHost: ReactHost
}
