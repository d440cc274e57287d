/*
 * Checks the result callback of WebSocketClient.connect against a local wss peer. probe gathers
 * every callback as "code success" into one list, and each test compares that list with the one it
 * expects. A reply frame must give its status with success true, and only that one result even
 * after the close that follows it. A refused connection, a frame that is not a packet, a close
 * from the peer and a peer that never answers must each give a single failure with its own code.
 */
package com.netease.nimlib.push.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.push.net.lbs.LbsRequest;

import java.util.List;
import java.util.Vector;

import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {

    /** Probes the address; gives each result the callback got, as "code success". */
    private static List<String> probe(LbsRequest address) {
        // The list is a Vector so that adds from the client's threads stay synchronized with the
        // test's reads. The tests read it right after connect returns, so they expect connect to
        // have reported by then.
        List<String> results = new Vector<>();
        new WebSocketClient().connect(address, new WebSocketClient.ResultCallback() {
            @Override
            public void onResult(int code, boolean success, String message) {
                results.add(code + " " + success);
            }
        });
        return results;
    }

    private static boolean closed() {
        // Finds the close in Robolectric's captured log for the tag WebSocketClient, by a message
        // that starts with onClosed:.
        return ShadowLog.getLogsForTag("WebSocketClient").stream().anyMatch(l -> l.msg.startsWith("onClosed:"));
    }

    @Test
    public void replyGivesThePacketStatusOnlyOnce() throws Exception {
        try (WssPeer peer = new WssPeer(ws -> ws.send(WssPeer.reply(417)))) {
            List<String> results = probe(peer.address());
            assertEquals("[417 true]", results.toString());
            // The close that follows reaches the client; its result is dropped.
            for (int i = 0; i < 250 && !closed(); i++) {
                Thread.sleep(20);
            }
            // The wait is capped at 250 polls of 20 ms, about five seconds, so a close that never
            // arrives fails here instead of hanging the test.
            assertTrue(closed());
            assertEquals("[417 true]", results.toString());
        }
    }

    @Test
    public void failuresGiveTheirCodes() throws Exception {
        // -1 is expected where nothing listens, and -3 where the peer answers with a one-byte
        // frame instead of a packet header.
        assertEquals("[-1 false]", probe(WssPeer.closedAddress()).toString());
        try (WssPeer peer = new WssPeer(ws -> ws.send(ByteString.of((byte) 1)))) {
            assertEquals("[-3 false]", probe(peer.address()).toString());
        }
        // The peer's own close code, 4001, is expected to come through as the result code.
        try (WssPeer peer = new WssPeer(ws -> ws.close(4001, "bye"))) {
            assertEquals("[4001 false]", probe(peer.address()).toString());
        }
        // A peer that never answers the request must give -4.
        try (WssPeer peer = new WssPeer(ws -> { })) {
            assertEquals("[-4 false]", probe(peer.address()).toString());
        }
    }
}
