/*
 * Bridges a React Native module to the NIM SDK. The SDK is configured at application start from
 * manifest meta-data; setupSDK then initialises it once from JS, logs in with the given account
 * and token, and resolves a promise with the storage path. Login success, failure, exception and
 * online-status changes reach JS as events rather than as promise results. Companion-level state
 * (the init flag, debug flag, React context and online-status observer) is shared by every call.
 * So onApplicationCreate must run before setupSDK, and setReactContext must run before init
 * completes if the custom attachment parser is to be registered.
 */
package com.selbezo

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.lifecycle.SdkLifecycleObserver
import com.netease.nimlib.sdk.mixpush.MixPushConfig
import com.netease.nimlib.sdk.mixpush.MixPushService
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.util.NIMUtil
import java.util.HashMap

class NimSDKManager {
    companion object {
        /**
         * Set only from the main-process init-complete callback. It decides whether setupSDK
         * initialises or just logs in again, and registerObserver does nothing while it is false.
         */
        private var _isInitialSDK = false
        /**
         * Overwritten by each setupSDK call from its debugLog value and read through isDebugLog.
         */
        private var _isDebugLog = false
        /**
         * Null until setReactContext is called; the init callback needs it to check for the main
         * process before registering the attachment parser.
         */
        private var _reactContext: ReactApplicationContext? = null
        /**
         * Holds the single online-status observer this class registers so it can be unregistered
         * later; it is read and written only inside UI-thread blocks.
         */
        private var onlineStatusObserver: Observer<StatusCode>? = null

        @JvmStatic
        fun setReactContext(context: ReactApplicationContext) {
            _reactContext = context
        }

        @JvmStatic
        fun getReactContext(): ReactApplicationContext? {
            return this._reactContext
        }

        @JvmStatic
        fun onApplicationCreate(app: Application) {
            // getSDKOptions returns null when the package's application info cannot be found, and
            // that null is passed here as is.
            NIMClient.config(app, null, this.getSDKOptions(app))
        }

        @JvmStatic
        fun isMainProcess(app: Application): Boolean {
            return NIMUtil.isMainProcess(app)
        }

        @JvmStatic
        fun isDebugLog(): Boolean {
            return this._isDebugLog
        }

        /**
         * Logs out and unregisters the message, notification and online-status observers in one
         * UI-thread block, then resolves with null without waiting for any SDK result.
         * _isInitialSDK stays true, so a later setupSDK only logs in again.
         */
        fun logout(promise: Promise) {
            UiThreadUtil.runOnUiThread {
                NIMClient.getService(AuthService::class.java).logout()
                NimMessage.removeObserver()
                NimNotification.removeObserver()
                this.removeOnlineStatusObserver()
                promise.resolve(null)
            }
        }

        /**
         * Resolves with a map holding sdkStorageRootPath, or rejects with E_INIT_FAILED when init
         * reports not ready. Whether the login itself worked arrives separately as events.
         */
        fun setupSDK(sdkConfig: ReadableMap, promise: Promise) {
            val config = NimUtils.convertReadableMapToHashMap(sdkConfig)
            val debugLog = config["debugLog"]
            // The value's string form must parse as an Int, and only 1 turns debug logging on: 1
            // or "1" gives true, 0 gives false. Text that does not parse throws
            // NumberFormatException before any SDK call is made.
            this._isDebugLog = debugLog != null && debugLog.toString().toInt() == 1
            // Once init has succeeded, a repeat call only logs in again and resolves with the same
            // storage path as the first, initialising call.
            if (this._isInitialSDK) {
                this.loginAccount(config)
                promise.resolve(Arguments.createMap().also {
                    it.putString("sdkStorageRootPath", NIMClient.getSdkStorageDirPath())
                })
            } else {
                NimUtils.logFromNative("setupSDK")
                UiThreadUtil.runOnUiThread {
                    // With asyncInitSDK set in getSDKOptions, init finishes later, so the outcome
                    // is taken from the observer registered below rather than from this call.
                    NIMClient.initSDK()
                    // The observer is registered with true and never unregistered in this code,
                    // and its callback holds this call's config and promise.
                    NIMClient.getService(SdkLifecycleObserver::class.java).observeMainProcessInitCompleteResult(object : Observer<Boolean> {
                        override fun onEvent(ready: Boolean?) {
                            val context = getReactContext()?.applicationContext
                            // The custom attachment parser is registered only when a React context
                            // is set and the current process is the main one.
                            if (context != null && NIMUtil.isMainProcess(context)) {
                                NimUtils.logFromNative("registerCustomAttachmentParser")
                                NIMClient.getService(MsgService::class.java).registerCustomAttachmentParser(NimCustomContentParser())
                            }
                            // A null ready value counts as failure, leaving the flag false so the
                            // next setupSDK call tries init again.
                            _isInitialSDK = ready ?: false
                            val sdkStorageDirPath = NIMClient.getSdkStorageDirPath()
                            NimUtils.logFromNative("SDK storage path: $sdkStorageDirPath")
                            // Login and resolution are posted after the flag is set, so
                            // loginAccount sees _isInitialSDK as true and registerObserver goes
                            // ahead.
                            UiThreadUtil.runOnUiThread {
                                if (_isInitialSDK) {
                                    NimUtils.logFromNative("initSDK finished")
                                    loginAccount(config)
                                    val pathMap = Arguments.createMap().also {
                                        it.putString("sdkStorageRootPath", sdkStorageDirPath)
                                    }
                                    promise.resolve(pathMap)
                                } else {
                                    NimUtils.logFromNative("initSDK error")
                                    promise.reject("E_INIT_FAILED", "initSDK error")
                                }
                            }
                        }
                    }, true)
                }
            }
        }

        /**
         * The stored observer is replaced on the UI thread, after any removal queued before this
         * call, so removeOnlineStatusObserver finds the one that is registered.
         */
        private fun observeOnlineStatus() {
            Log.d("NimSDKManager", "observeOnlineStatus")
            // Each status change is sent to JS as OnOnlineStatus with the status description under
            // desc and its numeric value under code.
            val observer = Observer<StatusCode> {
                val desc = it.desc
                val value = it.value
                val statusMap = Arguments.createMap()
                statusMap.putString("desc", desc)
                statusMap.putInt("code", value)
                Log.d("NimSDKManager", "onEvent: ${desc}, ${value}")
                NimUtils.sendEventToJS(NimEvents.OnOnlineStatus, statusMap)
            }
            UiThreadUtil.runOnUiThread {
                this.onlineStatusObserver = observer
                NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(this.onlineStatusObserver, true)
            }
        }

        private fun removeOnlineStatusObserver() {
            Log.d("NimSDKManager", "removeOnlineStatusObserver")
            UiThreadUtil.runOnUiThread {
                // Does nothing when no observer is stored, so a second call in a row unregisters
                // nothing.
                if (this.onlineStatusObserver != null) {
                    NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(this.onlineStatusObserver, false)
                    this.onlineStatusObserver = null
                }
            }
        }

        private fun registerObserver() {
            // Nothing is registered until init has reported ready. A repeat login first removes
            // the observers of the one before, so they are not registered twice.
            if (this._isInitialSDK) {
                this.removeOnlineStatusObserver()
                NimMessage.removeObserver()
                NimNotification.removeObserver()
                this.observeOnlineStatus()
                NimMessage.observe()
                NimNotification.observe()
            }
        }

        /**
         * Observers are re-registered before the login request is queued, so status changes caused
         * by this login reach JS. The account and token are read from the same config map that
         * setupSDK received.
         */
        private fun loginAccount(loginInfo: HashMap<String, Any>) {
            val callback = object : RequestCallback<LoginInfo> {
                override fun onSuccess(param: LoginInfo?) {
                    // A success callback with a null LoginInfo sends no event to JS at all.
                    param?.let { sendLoginSuccess(it) }
                }

                override fun onFailed(code: Int) {
                    sendLoginFailed(code)
                }

                override fun onException(exception: Throwable) {
                    sendLoginException(exception)
                }
            }

            this.registerObserver()
            UiThreadUtil.runOnUiThread {
                NIMClient.getService(AuthService::class.java).login(this.getLoginInfo(loginInfo)).setCallback(callback)
            }
        }

        private fun sendLoginSuccess(param: LoginInfo) {
            UiThreadUtil.runOnUiThread {
                NimUtils.logFromNative("initWidthLogin onSuccess")
                // Push enablement is only logged; the OnLoginSuccess event carries an empty map.
                val enable = NIMClient.getService(MixPushService::class.java).isEnable
                if (enable) {
                    NimUtils.logFromNative("isPushEnable true")
                } else {
                    NimUtils.logFromNative("isPushEnable false")
                }
                val resultMap = Arguments.createMap()
                NimUtils.sendEventToJS(NimEvents.OnLoginSuccess, resultMap)
            }
        }

        private fun sendLoginFailed(code: Int) {
            UiThreadUtil.runOnUiThread {
                NimUtils.logFromNative("initWidthLogin onFailed")
                val resultMap = Arguments.createMap()
                resultMap.putInt("code", code)
                NimUtils.sendEventToJS(NimEvents.OnLoginFailed, resultMap)
            }
        }

        private fun sendLoginException(exception: Throwable) {
            UiThreadUtil.runOnUiThread {
                Log.d("NimSDKManager", "sendLoginException: $exception")
                val exceptionMessage = exception.message
                NimUtils.logFromNative("initWidthLogin onException: $exceptionMessage")
                val resultMap = Arguments.createMap()
                // exception.message may be null, and it is put into the map unchanged.
                resultMap.putString("exception", exceptionMessage)
                NimUtils.sendEventToJS(NimEvents.OnLoginException, resultMap)
            }
        }

        private fun getLoginInfo(loginInfo: HashMap<String, Any>): LoginInfo {
            // String templates turn a missing key into the text "null" rather than failing. For
            // example, a config without token yields LoginInfo(account, "null").
            val account = "${loginInfo["account"]}"
            val token = "${loginInfo["token"]}"
            return LoginInfo(account, token)
        }

        // Meta-data values may be stored as strings or as integers
        private fun getMetaDataAsString(ai: ApplicationInfo, key: String): String? {
            try {
                // If the manifest has no meta-data, metaData is null and this call throws; the
                // catch below logs it and treats the key as absent.
                val value = ai.metaData.getString(key)
                return if (value == null) {
                    // -1 is the missing marker, so a stored integer of -1 also reads as absent,
                    // while 12345 becomes "12345".
                    val intValue = ai.metaData.getInt(key, -1)
                    if (intValue == -1) {
                        null
                    } else {
                        intValue.toString()
                    }
                } else {
                    value
                }
            } catch (e: Exception) {
                NimUtils.logFromNative("Get meta-data failed: $key, error: ${e.message}")
                return null
            }
        }

        private fun getSDKOptions(context: Context): SDKOptions? {
            NimUtils.logFromNative("getSDKOptions")
            // Only NameNotFoundException is caught, and it makes the whole result null.
            val options: SDKOptions? = try {
                val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                val sdkOptions = SDKOptions().apply {
                    // The app key comes from com.selbezo.NIM_APP_KEY. If that entry is absent,
                    // appKey stays null.
                    asyncInitSDK = true
                    appKey = getMetaDataAsString(ai, "com.selbezo.NIM_APP_KEY")
                }
                // Each push field below is set only when its meta-data key is present as a string
                // or integer. Each value is logged, except oppoAppSercet, which is masked in the
                // log.
                val pushConfig = MixPushConfig().apply {
                    autoSelectPushType = true
                }
                getMetaDataAsString(ai, "com.selbezo.NIM_HW_APPID")?.let { value ->
                    pushConfig.hwAppId = value
                    NimUtils.logFromNative("hwAppId: $value")
                }
                getMetaDataAsString(ai, "com.selbezo.NIM_HW_CERNAME")?.let { value ->
                    pushConfig.hwCertificateName = value
                    NimUtils.logFromNative("hwCertificateName: $value")
                }
                getMetaDataAsString(ai, "com.selbezo.NIM_XM_APPID")?.let { value ->
                    pushConfig.xmAppId = value
                    NimUtils.logFromNative("xmAppId: $value")
                }
                getMetaDataAsString(ai, "com.selbezo.NIM_XM_APPKEY")?.let { value ->
                    pushConfig.xmAppKey = value
                    NimUtils.logFromNative("xmAppKey: $value")
                }
                getMetaDataAsString(ai, "com.selbezo.NIM_XM_CERNAME")?.let { value ->
                    pushConfig.xmCertificateName = value
                    NimUtils.logFromNative("xmCertificateName: $value")
                }
                getMetaDataAsString(ai, "com.selbezo.NIM_OPPO_APPID")?.let { value ->
                    pushConfig.oppoAppId = value
                    NimUtils.logFromNative("oppoAppId: $value")
                }
                getMetaDataAsString(ai, "com.selbezo.NIM_OPPO_APPKEY")?.let { value ->
                    pushConfig.oppoAppKey = value
                    NimUtils.logFromNative("oppoAppKey: $value")
                }
                getMetaDataAsString(ai, "com.selbezo.NIM_OPPO_APPSERCET")?.let { value ->
                    pushConfig.oppoAppSercet = value
                    NimUtils.logFromNative("oppoAppSercet: ***")
                }
                getMetaDataAsString(ai, "com.selbezo.NIM_OPPO_CERNAME")?.let { value ->
                    pushConfig.oppoCertificateName = value
                    NimUtils.logFromNative("oppoCertificateName: $value")
                }
                getMetaDataAsString(ai, "com.selbezo.NIM_FCM_CERNAME")?.let { value ->
                    pushConfig.fcmCertificateName = value
                    NimUtils.logFromNative("fcmCertificateName: $value")
                }
                getMetaDataAsString(ai, "com.selbezo.NIM_VIVO_CERNAME")?.let { value ->
                    pushConfig.vivoCertificateName = value
                    NimUtils.logFromNative("vivoCertificateName: $value")
                }
                getMetaDataAsString(ai, "com.selbezo.NIM_MZ_APPID")?.let { value ->
                    pushConfig.mzAppId = value
                    NimUtils.logFromNative("mzAppId: $value")
                }
                getMetaDataAsString(ai, "com.selbezo.NIM_MZ_APPKEY")?.let { value ->
                    pushConfig.mzAppKey = value
                    NimUtils.logFromNative("mzAppKey: $value")
                }
                getMetaDataAsString(ai, "com.selbezo.NIM_MZ_CERNAME")?.let { value ->
                    pushConfig.mzCertificateName = value
                    NimUtils.logFromNative("mzCertificateName: $value")
                }

                // The push config is attached only after every optional field has been filled in.
                sdkOptions.mixPushConfig = pushConfig
                sdkOptions
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            return options
        }

        /**
         * quiet hours switch on only when noDisturbingEnable equals the Int 1; a Double 1.0 or the
         * string "1" counts as off. The begin and end values become strings as given, so a missing
         * one becomes "null". Any exception rejects with E_UPDATE_PUSH_FAILED.
         */
        fun updatePushSetting(options: ReadableMap, promise: Promise) {
            try {
                val config = NimUtils.convertReadableMapToHashMap(options)
                val statusBarNotificationConfig = StatusBarNotificationConfig()
                val noDisturbingEnable = config["noDisturbingEnable"] == 1
                if (noDisturbingEnable) {
                    statusBarNotificationConfig.downTimeToggle = true
                    statusBarNotificationConfig.downTimeBegin = "${config["downTimeBegin"]}"
                    statusBarNotificationConfig.downTimeEnd = "${config["downTimeEnd"]}"
                    // While quiet hours are on, notifications are suppressed during the window.
                    statusBarNotificationConfig.downTimeEnableNotification = false
                } else {
                    statusBarNotificationConfig.downTimeToggle = false
                }
                NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig)
                promise.resolve(null)
            } catch (ex: Exception) {
                val exceptionMessage = ex.message
                NimUtils.logFromNative("updatePushSetting exception: $exceptionMessage")
                promise.reject("E_UPDATE_PUSH_FAILED", "updatePushSetting exception: $exceptionMessage")
            }
        }

        /**
         * Reads push enablement and the do-not-disturb window from MixPushService, not from the
         * status-bar config written by updatePushSetting. Any exception rejects with
         * E_GET_PUSH_FAILED.
         */
        fun getPushSetting(promise: Promise) {
            try {
                val enable = NIMClient.getService(MixPushService::class.java).isEnable
                val dndConfig = NIMClient.getService(MixPushService::class.java).pushNoDisturbConfig
                val noDisturbingEnable = dndConfig.isOpen
                val startTimeString = dndConfig.getStartTimeString()
                val stopTimeString = dndConfig.getStopTimeString()

                val resultMap = Arguments.createMap()
                resultMap.putBoolean("isPushEnable", enable)
                resultMap.putString("startTime", startTimeString)
                resultMap.putString("stopTime", stopTimeString)
                resultMap.putBoolean("isOpen", noDisturbingEnable)
                promise.resolve(resultMap)
            } catch (ex: Exception) {
                val exceptionMessage = ex.message
                NimUtils.logFromNative("getPushSetting exception: $exceptionMessage")
                promise.reject("E_GET_PUSH_FAILED", "getPushSetting exception: $exceptionMessage")
            }
        }
    }
}
