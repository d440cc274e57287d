/*
 * Checks two things about NIMAIModelStreamCallContent. copy must keep msg and type and hold the
 * very same lastChunk object, not a copy of it. toString must show msg only as asterisks.
 */
package com.netease.nimlib.sdk.ai.model;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NIMAIModelStreamCallContentTest {

    @Test
    public void copyIsShallowAndToStringMasksTheMessage() {
        NIMAIModelStreamCallContent content = new NIMAIModelStreamCallContent();
        content.setMsg("secret");
        content.setType(2);
        content.setLastChunk(new NIMAIModelStreamCallChunk("c", 1, 2, 3));
        NIMAIModelStreamCallContent copy = content.copy();
        assertEquals("secret", copy.getMsg());
        assertEquals(2, copy.getType());
        // Identity, not equality: the chunk must be shared between original and copy.
        assertSame(content.getLastChunk(), copy.getLastChunk());
        assertFalse(copy.toString().contains("secret"));
        assertTrue(copy.toString().contains("msg='******'"));
    }
}
