package com.selbezo

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment

/**
 * 自定义消息附件内容
 * 用途：封装自定义消息的业务数据（JSON 字符串）
 */
class NimCustomContent : MsgAttachment {
  /**
   * 自定义业务数据内容（JSON 字符串）
   */
  private var _content: String? = null

  fun setContent(json: String) {
    _content = json
  }

  fun getContent(): String? = _content

  /**
   * 将自定义内容转换为 JSON 字符串
   *
   * @return content，为空时返回空字符串
   */
  override fun toJson(send: Boolean): String {
    // 直接返回已经是 JSON 的 content 字段，无需额外包装
    return getContent() ?: ""
  }
}
