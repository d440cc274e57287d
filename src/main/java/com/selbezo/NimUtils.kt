package com.selbezo

import com.facebook.react.bridge.ReadableMap

/**
 * Shared by the Nim* classes: logs and events reach JS through the NimModule built last, and maps
 * from JS are read as plain maps.
 */
class NimUtils {
    companion object {
        // Logs and events sent before a module exists (as at application start) are dropped.
        private var nimModule: NimModule? = null

        @JvmStatic
        fun setNimModule(module: NimModule) {
            // The last module set wins. Modules set earlier stop receiving logs and events.
            nimModule = module
        }

        @JvmStatic
        fun logFromNative(message: String) {
            nimModule?.logFromNative(message)
        }

        @JvmStatic
        fun sendEventToJS(eventName: String, data: Any) {
            nimModule?.sendEventToJS(eventName, data)
        }

        /**
         * JS sends every number as a Double; whole ones come back as Int, so `== 1` checks hold.
         * Other values are kept as they are.
         */
        @JvmStatic
        fun convertReadableMapToHashMap(map: ReadableMap): HashMap<String, Any> {
            val result = HashMap<String, Any>()
            for ((key, value) in map.toHashMap()) {
                // 3.0 becomes 3 and 2.5 stays 2.5. A Double outside Int range fails the equality
                // because toInt clamps it, so 1e10 stays a Double.
                result[key] = if (value is Double && value == value.toInt().toDouble()) value.toInt() else value
            }
            return result
        }
    }
}
