package com.selbezo

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser

/**
 * 自定义消息附件解析器
 * 用途：将 JSON 字符串还原为 NimCustomContent 对象
 */
class NimCustomContentParser : MsgAttachmentParser {
  /**
   * 解析 JSON 字符串为 MsgAttachment 对象
   *
   * @param json 附件 JSON 字符串
   * @return 解析后的 NimCustomContent 对象
   */
  override fun parse(json: String): MsgAttachment {
    // The raw JSON is kept as is, with no parsing, so malformed JSON still produces an attachment
    // and errors surface only in JS.
    return NimCustomContent().apply {
      setContent(json)
    }
  }
}
