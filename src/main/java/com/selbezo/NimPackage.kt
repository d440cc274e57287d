/*
 * Makes NimModule available to React Native. getModule builds a NimModule only when asked for its
 * NAME and returns null for any other name. The info provider advertises that single name as a
 * turbo module that is not eagerly initialised and does not override an existing module.
 */
package com.selbezo

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class NimPackage : BaseReactPackage() {

    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
        return if (name == NimModule.NAME) {
            // Each call builds a new instance, whose init block registers it again with
            // NimSDKManager and NimUtils.
            NimModule(reactContext)
        } else {
            null
        }
    }

    override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
        return ReactModuleInfoProvider {
            val map = HashMap<String, ReactModuleInfo>()
            map[NimModule.NAME] = ReactModuleInfo(
                NimModule.NAME,
                NimModule.NAME,
                false, // canOverrideExistingModule
                false, // needsEagerInit
                false, // isCxxModule
                true // isTurboModule
            )
            map
        }
    }
}
