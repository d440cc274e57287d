/*
 * Bridges NIM custom notifications in both directions. observe registers a listener that turns
 * each incoming CustomNotification into a map of content, env, sender, receiver, receiverType and
 * timestamp, then forwards it to JS as OnSystemNotification through NimUtils. removeObserver
 * unregisters that listener. The shared field customNotificationObserver is read and written only
 * inside runOnUiThread blocks, so these calls take effect one after another on that thread.
 * sendCustomSystemNotification builds an outgoing notification from a ReadableMap, sends it on the
 * UI thread and settles the promise from the SDK callback.
 */
package com.selbezo

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification

class NimNotification {
    companion object {

        /**
         * Holds the listener that observe last registered, or null when none is registered.
         * Unregistering needs this exact reference.
         */
        private var customNotificationObserver: Observer<CustomNotification>? = null

        @JvmStatic
        fun observe() {
            Log.d("NimNotification", "observe")

            // Only one observer reference is kept; it is replaced on the UI thread, after any
            // removeObserver posted before this call, so that removal unregisters the earlier one.
            val observer = object : Observer<CustomNotification> {
                override fun onEvent(notification: CustomNotification) {
                    Log.d("NimNotification", "observeCustomNotification onEvent: " + notification)
                    
                    val data = Arguments.createMap().apply {
                        putString("content", notification.content)
                        putString("env", notification.env)
                        putString("sender", notification.fromAccount)
                        putString("receiver", notification.sessionId)
                        // receiverType is the SDK's numeric session-type value. The Long time is
                        // sent as a Double because bridge maps have no long setter.
                        putInt("receiverType", notification.sessionType.value)
                        putDouble("timestamp", notification.time.toDouble())
                    }
            
                    NimUtils.sendEventToJS(NimEvents.OnSystemNotification, data)
                }
            }
            UiThreadUtil.runOnUiThread {
                customNotificationObserver = observer
                NIMClient.getService(MsgServiceObserve::class.java)
                .observeCustomNotification(customNotificationObserver, true)
            }
            
        }

        @JvmStatic
        fun removeObserver() {
            Log.d("NimNotification", "removeObserver")

            UiThreadUtil.runOnUiThread {
                customNotificationObserver?.let {
                    NIMClient.getService(MsgServiceObserve::class.java)
                        .observeCustomNotification(it, false)
                }
                // Cleared inside the posted block; an observe called before the block runs sets its
                // observer only in a later block.
                customNotificationObserver = null
            }
            
        }

        @JvmStatic
        fun sendCustomSystemNotification(params: ReadableMap, promise: Promise) {
            val paramsMap = NimUtils.convertReadableMapToHashMap(params)
            // A missing key becomes the string "null", because toString on a null Any? returns
            // "null".
            val sessionId = paramsMap["to"].toString()
            val scene = paramsMap["scene"].toString()
            val env = paramsMap["env"].toString()
            val content = paramsMap["content"].toString()

            val notification = CustomNotification()
            notification.setSessionId(sessionId)
            // Only the exact string "team" selects a team session. Any other value, including
            // "Team" or a missing scene, sends the notification as P2P.
            notification.setSessionType(if (scene == "team") SessionTypeEnum.Team else SessionTypeEnum.P2P)
            // This is true only when the map holds the boolean true. The map built in NimModule
            // never sets this key, so on that path the flag is false.
            notification.setSendToOnlineUserOnly(paramsMap["sendToOnlineUsersOnly"] == true)
            notification.setContent(content)
            notification.setEnv(env)
            val callback: RequestCallback<Void> = object : RequestCallback<Void> {
                override fun onSuccess(param: Void?) {
                    Log.d("NimNotification", "sendCustomSystemNotification callback onSuccess param: " + param)
                    val result = Arguments.createMap().apply {
                        // notificationId carries the session id the notification was sent to,
                        // which is the original "to" value.
                        putString("notificationId", notification.sessionId)
                    }
                    promise.resolve(result)
                }

                override fun onFailed(code: Int) {
                    Log.d("NimNotification", "sendCustomNotification callback onFailed code: " + code)
                    // An SDK error code and a thrown exception reject with different codes. In the
                    // exception case the exception text is only logged and does not reach JS.
                    promise.reject("E_NOTIFICATION_FAILED", "sendCustomSystemNotification failed, code: " + code)
                }

                override fun onException(exception: Throwable) {
                    Log.d("NimNotification", "sendCustomNotification callback onException: " + exception)
                    promise.reject("E_NOTIFICATION_EXCEPTION", "sendCustomSystemNotification error")
                }
            }
            // The send is posted to the UI thread, and the promise settles later in the callback,
            // not here.
            UiThreadUtil.runOnUiThread {
                NIMClient.getService(MsgService::class.java)
                    .sendCustomNotification(notification)
                    .setCallback(callback)
            }
        }
    }
}
