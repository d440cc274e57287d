/*
 * Exposes the NIM messaging client to JavaScript as a turbo module. Each bridge method copies its
 * arguments into a writable map and passes that map, together with the caller's promise, to
 * NimSDKManager, NimMessage, NimNotification or NimTeam, which settle the promise. Numbers arrive
 * from JS as Double and are truncated to Int before they go into a map. On construction the module
 * hands its React context to NimSDKManager and itself to NimUtils. logFromNative and sendEventToJS
 * send data back to JS through emitOnLog and emitOnEvent.
 */
package com.selbezo

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule

    /**
     * Registered under NAME, the same key that NimPackage matches when it builds the module.
     */
    @ReactModule(name = NimModule.NAME)
class NimModule(reactContext: ReactApplicationContext) : NativeNimSpec(reactContext) {

    override fun getName(): String {
        return NAME
    }

    override fun testBridge(): String {
        return "testBridge success from Kotlin"
    }

    override fun testBridgeAsync(promise: Promise) {
        promise.resolve("testBridgeAsync success from Kotlin")
    }

    /**
     * Resolves with id alone, so name never reaches the result.
     */
    override fun testBridgeParamsAsync(id: String, name: String?, promise: Promise) {
        // 使用Promise返回参数
        promise.resolve(id)
    }

    override fun setupSDK(
        appKey: String,
        account: String,
        token: String,
        autoLogin: Double?,
        deviceToken: String?,
        apnsCername: String?,
        pkCername: String?,
        debugLog: Double?,
        promise: Promise,
    ) {
        val params = Arguments.createMap()
        params.putString("appKey", appKey)
        params.putString("account", account)
        params.putString("token", token)
        // autoLogin and debugLog are put only when they are non-null, so a missing value leaves
        // the key out instead of storing 0. toInt truncates, so 1.0 becomes 1 and 0.9 becomes 0.
        autoLogin?.let {
            params.putInt("autoLogin", it.toInt())
        }
        debugLog?.let {
            params.putInt("debugLog", it.toInt())
        }
        NimSDKManager.setupSDK(params, promise)
    }

    override fun logout(promise: Promise) {
        NimSDKManager.logout(promise)
    }

    override fun sendCustomMsg(
        to: String,
        scene: String,
        env: String,
        content: String,
        apnsEnabled: Double?,
        promise: Promise,
    ) {
        // The scene string is passed on unchanged, and NimMessage decides how to read it.
        val params = Arguments.createMap()
        params.putString("to", to)
        params.putString("scene", scene)
        params.putString("env", env)
        params.putString("content", content)
        NimMessage.sendCustomMsg(params, promise)
    }

    override fun sendCustomSystemNotification(
        to: String,
        scene: String,
        env: String,
        content: String,
        promise: Promise,
    ) {
        val params = Arguments.createMap()
        params.putString("to", to)
        params.putString("scene", scene)
        params.putString("env", env)
        params.putString("content", content)
        NimNotification.sendCustomSystemNotification(params, promise)
    }

    override fun updatePushSetting(
        type: Double,
        noDisturbingEnable: Double,
        noDisturbingStartH: Double,
        noDisturbingStartM: Double,
        noDisturbingEndH: Double,
        noDisturbingEndM: Double,
        downTimeBegin: String,
        downTimeEnd: String,
        promise: Promise,
    ) {
        // All six numeric settings are truncated to Int, so a start of 22.0 h and 30.0 m is stored
        // as 22 and 30. downTimeBegin and downTimeEnd travel beside them as plain strings.
        val params = Arguments.createMap()
        params.putInt("type", type.toInt())
        params.putInt("noDisturbingEnable", noDisturbingEnable.toInt())
        params.putInt("noDisturbingStartH", noDisturbingStartH.toInt())
        params.putInt("noDisturbingStartM", noDisturbingStartM.toInt())
        params.putInt("noDisturbingEndH", noDisturbingEndH.toInt())
        params.putInt("noDisturbingEndM", noDisturbingEndM.toInt())
        params.putString("downTimeBegin", downTimeBegin)
        params.putString("downTimeEnd", downTimeEnd)
        NimSDKManager.updatePushSetting(params, promise)
    }

    override fun getPushSetting(promise: Promise) {
        NimSDKManager.getPushSetting(promise)
    }

    override fun isMyTeam(teamId: String, promise: Promise) {
        NimTeam.isMyTeam(teamId, promise)
    }

    override fun updateApnsToken(deviceToken: String) {
    }

    fun logFromNative(message: String) {
        // Both the logcat line and the onLog emit depend on the debug flag, so with debug logging
        // off the message is dropped.
        if (NimSDKManager.isDebugLog()) {
        Log.d("SelbeZo logFromNative message", message)
        val data = Arguments.createMap().apply {
            putString("message", message)
        }
        emitOnLog(data)
        }
    }

    fun sendEventToJS(eventName: String, data: Any) {
        if (NimSDKManager.isDebugLog()) {
        Log.d("SelbeZo sendEventToJS eventName", eventName)
        Log.d("SelbeZo sendEventToJS data", data.toString())
        }
        // The event is emitted whatever the debug flag is. The first matching type branch decides
        // how data is stored, so a Long such as 5 is not an Int and goes out as the string "5".
        val event = Arguments.createMap().apply {
            putString("eventName", eventName)
            when (data) {
                is String -> putString("data", data)
                is Int -> putInt("data", data)
                is Double -> putDouble("data", data)
                is Boolean -> putBoolean("data", data)
                is ReadableMap -> putMap("data", data)
                // Add more types as needed
                else -> putString("data", data.toString())
            }
        }
        emitOnEvent(event)
    }

    companion object {
        const val NAME = "NativeNim"
    }

    /**
     * Runs on every construction and registers this instance and its context with the shared
     * helpers.
     */
    init {
        NimSDKManager.setReactContext(reactContext)
        NimUtils.setNimModule(this)
    }
}
