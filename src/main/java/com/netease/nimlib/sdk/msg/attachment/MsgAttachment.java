package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/**
 * A message's attachment; it travels as the text toJson(true) gives.
 */
public interface MsgAttachment extends Serializable {
    /**
     * MsgService always passes true when sending.
     */
    String toJson(boolean send);
}
