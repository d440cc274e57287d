/*
 * Checks NIMMessageStreamConfig built with a null status. It must read
 * NIM_MESSAGE_STREAM_STATUS_NONE both directly and through copy, and copy must be a new object
 * that shares the same chunk.
 */
package com.netease.nimlib.sdk.msg.model;

import static com.netease.nimlib.sdk.msg.enums.NIMMessageStreamStatus.NIM_MESSAGE_STREAM_STATUS_NONE;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NIMMessageStreamConfigTest {

    @Test
    public void nullStatusReadsNoneAndCopyIsShallow() {
        NIMMessageStreamChunk chunk = new NIMMessageStreamChunk();
        // The null status goes in through the constructor, not a setter.
        NIMMessageStreamConfig config = new NIMMessageStreamConfig(null, chunk);
        NIMMessageStreamConfig copy = config.copy();
        assertEquals(NIM_MESSAGE_STREAM_STATUS_NONE, config.getStatus());
        assertEquals(NIM_MESSAGE_STREAM_STATUS_NONE, copy.getStatus());
        assertNotSame(config, copy);
        assertSame(chunk, copy.getLastChunk());
    }
}
