/*
 * Drives WebSocketTaskController and ScheduledTask end to end. Tasks probe the addresses held by
 * LinkAddressManager over a real wss peer and report each probe through EventReporter, whose
 * records the tests drain. setUp drains records left by earlier tests and tearDown shuts the
 * controller down, so each test sees only its own records. The first test checks what a failed and
 * a replied probe record and how they change the current link address; the second checks three
 * tasks that probe nothing.
 */
package com.netease.nimlib.push.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.nimlib.abtest.ABTestConfig;
import com.netease.nimlib.push.link.LinkAddressManager;
import com.netease.nimlib.push.net.lbs.LbsRequest;
import com.netease.nimlib.report.EventReporter;
import com.netease.nimlib.report.model.LoginEventModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class WebSocketTaskControllerTest {
    /**
     * The login event carried into each probe record; its code 408 comes back under ext.tcp.code.
     */
    private final LoginEventModel login = new LoginEventModel("127.0.0.1", 8080, 408, 35);
    private final WebSocketTaskController controller = new WebSocketTaskController();

    @Before
    public void setUp() {
        // Drains records from earlier tests. The exact count asserted later expects takeRecords to
        // empty what it hands back.
        EventReporter.takeRecords();
    }

    @After
    public void tearDown() {
        controller.shutdown();
    }

    private static List<JSONObject> awaitRecords(int n) throws InterruptedException {
        List<JSONObject> records = new ArrayList<>();
        // Polls up to 500 times at 20 ms, about ten seconds, stopping once n records are in hand.
        // It can return fewer than n on timeout, or more if one drain brings several.
        for (int i = 0; i < 500 && records.size() < n; i++) {
            records.addAll(EventReporter.takeRecords());
            Thread.sleep(20);
        }
        return records;
    }

    @Test
    public void probeMarksTheAddressAndRecordsTheEvent() throws Exception {
        try (WssPeer peer = new WssPeer(ws -> ws.send(WssPeer.reply(200)))) {
            LbsRequest dead = WssPeer.closedAddress();
            // The dead address comes first, so the first task's probe fails on it and the second
            // task probes the peer.
            LinkAddressManager.getInstance().setLinkAddresses(Arrays.asList(dead, peer.address()));
            controller.schedule(new ScheduledTask(login));
            controller.schedule(new ScheduledTask(login));
            List<JSONObject> records = awaitRecords(2);
            // The dead address failed, was marked unavailable, and the peer was probed next.
            JSONObject failed = records.get(0);
            // The address field reads as the LbsRequest's string form, and -1 is the
            // refused-connection code.
            assertEquals("kWebSocketProbe " + dead + " -1", failed.get("event") + " " + failed.get("address") + " " + failed.get("code"));
            // ext is a JSON string holding the login's tcp code and the websocket client's log,
            // one entry per line.
            JSONObject ext = new JSONObject(failed.getString("ext"));
            assertEquals(408, ext.getJSONObject("tcp").getInt("code"));
            assertTrue(ext.getString("websocket").contains("\nnotifyResult onFailure: "));
            // The reply keeps the peer available; a success is recorded as -200, not succeeded.
            JSONObject replied = records.get(1);
            assertEquals(peer.address() + " -200 false", replied.get("address") + " " + replied.get("code") + " " + replied.get("succeed"));
            // Afterwards the peer is the current link address, with the dead one passed over.
            assertEquals(peer.address().toString(), LinkAddressManager.getInstance().getLinkAddress().toString());
        }
    }

    @Test
    public void noAddressLateTaskOrNewNetworkProbesNothing() throws Exception {
        // With no addresses, execute, called here on the test thread, must record nothing.
        LinkAddressManager.getInstance().setLinkAddresses(Collections.emptyList());
        new ScheduledTask(login).execute();
        assertTrue(EventReporter.takeRecords().isEmpty());

        LinkAddressManager.getInstance().setLinkAddresses(Collections.singletonList(WssPeer.closedAddress()));
        ScheduledTask late = new ScheduledTask(login);
        // Moving the clock past the maximum probe delay leaves the task created before the move
        // too old to run.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ABTestConfig.getWebSocketProbeMaxDelay() + 1));
        ScheduledTask onMobile = new ScheduledTask(login); // on the default, mobile network
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Switching the active network to Wi-Fi after onMobile was made ties that task to a
        // network that is no longer current.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        controller.schedule(late);
        controller.schedule(onMobile);
        // Only this third task, made after both changes, is expected to probe the dead address and
        // record -1.
        controller.schedule(new ScheduledTask(login));
        // Tasks run in order: once the last is recorded, the other two were skipped.
        List<JSONObject> records = awaitRecords(1);
        // Exactly one record: the skipped tasks leave nothing behind.
        assertEquals(1, records.size());
        assertEquals(-1, records.get(0).getInt("code"));
    }
}
