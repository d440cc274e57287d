package com.netease.nimlib.sdk.msg.attachment;

/**
 * Turns a received custom message's attachment text back into its attachment.
 */
public interface MsgAttachmentParser {
    /**
     * The result becomes the message's attachment as given, null included.
     */
    MsgAttachment parse(String attach);
}
