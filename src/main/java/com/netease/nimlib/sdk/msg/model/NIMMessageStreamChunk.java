package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/**
 * One chunk of a streamed message, as NIMMessageStreamConfig keeps the last one.
 */
public class NIMMessageStreamChunk implements Serializable {
}
