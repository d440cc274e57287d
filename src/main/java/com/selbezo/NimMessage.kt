/*
 * Bridges NIM messaging to React Native. observe() registers SDK observers that turn
 * recent-session updates and incoming custom messages into bridge data sent to JS through
 * NimUtils.sendEventToJS, and removeObserver() unregisters them using the references kept in the
 * companion object. sendCustomMsg() builds a custom message from JS params, sends it, and settles
 * the JS promise from the SDK callback. Registration, unregistration and sending are all run on
 * the UI thread, so they never run concurrently with one another.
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
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact

class NimMessage {
  companion object {
    /**
     * These hold the exact instances given to the SDK so removeObserver() can hand them back; they
     * are null when nothing is registered.
     */
    private var recentContactObserver: Observer<List<RecentContact>>? = null
    private var incomingMessageObserver: Observer<List<IMMessage>>? = null
    private var msgStatusObserver: Observer<IMMessage>? = null

    // 注册 NIM SDK 监听
    @JvmStatic
    fun observe() {
      // Monitoring recent sessions (updates): forward each updated session to JS
      val currentObserveRecentContact =
          object : Observer<List<RecentContact>> {
            override fun onEvent(contacts: List<RecentContact>) {
              Log.d("NimMessage", "observeRecentContact onEvent: $contacts")
              // Each contact in a batch becomes its own onUpdateSession event, so three updated
              // sessions send three events.
              for (contact in contacts) {
                sendUpdateSession(contact)
              }
            }
          }

      // Receive messages, including point-to-point and team messages
      val currentObserveIncomingMessages =
          object : Observer<List<IMMessage>> {
            override fun onEvent(messages: List<IMMessage>) {
              Log.d("NimMessage", "observeReceiveMessage onEvent: $messages")
              // The whole batch goes to sendRecvMessages, which keeps only custom-type messages.
              sendRecvMessages(messages)
            }
          }

      // The references are set and registered on the UI thread, so a removeObserver posted before
      // this call unregisters the earlier observers and not these.
      UiThreadUtil.runOnUiThread(
          Runnable {
            // removeObserver() unregisters only the pair stored here, so each observe() should be
            // followed by removeObserver() before observe() is called again.
            recentContactObserver = currentObserveRecentContact
            incomingMessageObserver = currentObserveIncomingMessages
            // 监听最近会话（更新）
            NIMClient.getService(MsgServiceObserve::class.java)
                .observeRecentContact(recentContactObserver, true)
            // 监听收到消息
            NIMClient.getService(MsgServiceObserve::class.java)
                .observeReceiveMessage(incomingMessageObserver, true)
          })
    }

    // 取消监听
    @JvmStatic
    fun removeObserver() {
      Log.d("NimMessage", "removeObserver")
      UiThreadUtil.runOnUiThread(
          Runnable {
            // The null checks make removeObserver() a no-op when observe() never ran or the
            // observers were already removed.
            recentContactObserver?.let {
              NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(it, false)
            }
            incomingMessageObserver?.let {
              NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(it, false)
            }
            recentContactObserver = null
            incomingMessageObserver = null
          })
    }

    /**
     * 监听最近会话（更新）:
     *
     * 将最近会话的更新通知 JS 层
     */
    @JvmStatic
    private fun sendUpdateSession(recentContact: RecentContact) {
      val params = Arguments.createMap()
      val sessionId = recentContact.getContactId()
      val sessionType = recentContact.getSessionType()
      // Only a custom-type last message adds lastMessage, read by casting the attachment to
      // NimCustomContent, the type NimCustomContentParser builds; a text last message yields a map
      // with just sessionId, sessionType and unreadCount.
      if (recentContact.getMsgType() == MsgTypeEnum.custom) {
        params.putString(
            "lastMessage", (recentContact.getAttachment() as NimCustomContent).getContent())
      }
      params.putString("sessionId", sessionId)
      params.putInt("sessionType", sessionType.getValue())
      params.putInt("unreadCount", recentContact.getUnreadCount())

      NimUtils.sendEventToJS(NimEvents.OnUpdateSession, params)
    }

    /**
     * 监听收到消息:
     *
     * 将收到的自定义消息通知 JS 层
     */
    @JvmStatic
    private fun sendRecvMessages(messages: List<IMMessage>) {
      // A batch with no custom messages still emits onRecvMessages, carrying an empty array.
      val params = Arguments.createArray()
      for (msg in messages) {
        if (msg.getMsgType() == MsgTypeEnum.custom) {
          val recvMessage = Arguments.createMap()
          recvMessage.putInt("messageType", msg.getMsgType().getValue())
          recvMessage.putString("from", msg.getFromAccount())
          recvMessage.putString("sessionId", msg.getSessionId())
          recvMessage.putString("idClient", msg.getUuid())
          // The server id is sent as a string and the time as a double, since bridge maps have no
          // 64-bit integer setter; integers below 2^53 stay exact as doubles.
          recvMessage.putString("idServer", msg.getServerId().toString())
          recvMessage.putDouble("timestamp", msg.getTime().toDouble())
          recvMessage.putString(
              "content", (msg.getAttachment() as NimCustomContent).getContent())
          params.pushMap(recvMessage)
        }
      }

      NimUtils.sendEventToJS(NimEvents.OnRecvMessages, params)
    }

    @JvmStatic
    fun sendCustomMsg(params: ReadableMap, promise: Promise) {
      val configParams = NimUtils.convertReadableMapToHashMap(params)
      val to = configParams.get("to").toString()
      // Any scene value other than "team", such as "p2p", selects a P2P session.
      val scene = configParams.get("scene").toString()
      val env = configParams.get("env").toString()
      val content = configParams.get("content").toString()

      // Message target, distinguish personal single chat (p2p) and team chat messages (team).
      val sessionType = if (scene == "team") SessionTypeEnum.Team else SessionTypeEnum.P2P
      // Custom message body, need to be derived from MsgAttachment
      val attachment = NimCustomContent()
      // Set the custom message content (JSON string)
      attachment.setContent(content)

      // Create the custom message
      val message = MessageBuilder.createCustomMessage(to, sessionType, attachment)
      message.setEnv(env)
      // Resolve the promise with the message ids on success, reject it otherwise
      val promiseCallback: RequestCallback<Void> =
          object : RequestCallback<Void> {
            override fun onSuccess(param: Void?) {
              Log.d("NimMessage", "sendCustomMsg callback onSuccess param: $param")
              // idClient is the uuid set when the message was built, and idServer is read from the
              // same object when success arrives.
              val idClient = message.getUuid()
              val idServer = message.getServerId().toString()
              val promiseObj = Arguments.createMap()
              promiseObj.putString("idClient", idClient)
              promiseObj.putString("idServer", idServer)
              promise.resolve(promiseObj)
            }

            override fun onFailed(code: Int) {
              Log.d("NimMessage", "sendCustomMsg callback onFailed code: $code")
              val error = "sendCustomMsg failed, code: $code"
              // Only the numeric code goes to NimUtils.logFromNative; the promise is rejected with
              // the fuller text.
              NimUtils.logFromNative(code.toString())
              promise.reject("E_SEND_FAILED", error)
            }

            override fun onException(exception: Throwable) {
              Log.d("NimMessage", "sendCustomMsg exception: $exception")
              // The exception detail reaches logcat only; JS gets a fixed code and message.
              promise.reject("E_SEND_EXCEPTION", "sendCustomMsg exception")
            }
          }
      // The promise callback is attached to the handle that sendMessage returns.
      UiThreadUtil.runOnUiThread(
          Runnable {
            NIMClient.getService(MsgService::class.java)
                .sendMessage(message, false)
                .setCallback(promiseCallback)
          })
    }
  }
}
