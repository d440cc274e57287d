/*
 * Event-name strings for the JS layer; NimMessage emits OnUpdateSession and OnRecvMessages with
 * them, and JS listeners must subscribe with identical strings.
 */
package com.selbezo

class NimEvents {
  companion object {
    // 最近会话更新
    const val OnUpdateSession = "onUpdateSession"
    // 收到消息：将收到的自定义消息通知给 JS 层
    const val OnRecvMessages = "onRecvMessages"
    // 监听登录：登录成功
    const val OnLoginSuccess = "onLoginSuccess"
    // 监听登录：登录失败
    const val OnLoginFailed = "onLoginFailed"
    // 监听登录：登录异常
    const val OnLoginException = "onLoginException"
    // 监听系统通知
    const val OnSystemNotification = "onSystemNotification"
    // 监听在线状态
    const val OnOnlineStatus = "onOnlineStatus"
  }
}
