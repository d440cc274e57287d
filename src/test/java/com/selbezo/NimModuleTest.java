/*
 * Calls NimModule, registered as NativeNim, through the app's React host in the way JS does. Each
 * call passes a Js promise, and idle pumps Robolectric's main looper until that promise settles or
 * a condition on the captured events holds. Every event the host emits is stored in events.
 * events(name) picks the ones matching a name and last takes the newest of them. setUp resets
 * NimSDKManager's static init flag and fetches the module, and setup calls setupSDK and then waits
 * for the login outcome. The tests cover the bridge, login, sending to oneself, push settings,
 * team membership and the error codes JS receives.
 */
package com.selbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.netease.nimlib.mixpush.MixPushCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * NativeNim as JS calls it through the app's React host, against the IM server stand-in's data
 * (alice, bob; team 1001 has both, 1002 only bob).
 */
@RunWith(RobolectricTestRunner.class)
public class NimModuleTest {

    /**
     * A CopyOnWriteArrayList, so that adds arriving from other threads do not disturb the test's
     * iteration or clear.
     */
    private final List<Object[]> events = new CopyOnWriteArrayList<>();
    private NimModule nim;

    /** A promise as JS holds it. */
    private static final class Js implements Promise {
        /**
         * The fields are volatile because resolve or reject may run on another thread while idle
         * polls settled.
         */
        volatile Object value;
        volatile String error;
        volatile boolean settled;

        public void resolve(Object value) {
            // A ReadableMap becomes a HashMap so tests compare plain maps. Numbers in those maps
            // come back as doubles, which is why codes are compared as 2.0 or 302.0.
            this.value = value instanceof ReadableMap ? ((ReadableMap) value).toHashMap() : value;
            settled = true;
        }

        public void reject(String code, String message) {
            // Code and message are joined by a space, the form every rejection assert compares
            // against.
            error = code + " " + message;
            settled = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test is a new process: NimSDKManager starts uninitialised.
        Field initial = NimSDKManager.class.getDeclaredField("_isInitialSDK");
        initial.setAccessible(true);
        initial.setBoolean(null, false);
        ReactHost host = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactHost();
        // Each emitted event arrives as an array: the name at index 0 and the payload map at index
        // 1.
        host.addEventListener(events::add);
        nim = (NimModule) host.getNativeModule("NativeNim");
    }

    private void idle(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of looper work plus 5 ms each; the final idle and assert turn a timeout
        // into a test failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    private Js call(Consumer<Promise> method) throws InterruptedException {
        Js js = new Js();
        // The method may settle the promise at once or later from the looper, and idle covers both
        // cases.
        method.accept(js);
        idle(() -> js.settled);
        return js;
    }

    /** What JS got with each onEvent of that name (each onLog's message for "onLog"). */
    private List<Object> events(String name) {
        List<Object> list = new ArrayList<>();
        for (Object[] event : events) {
            Map<String, Object> map = ((ReadableMap) event[1]).toHashMap();
            // A match on the emitted name itself takes the payload's message, which is how onLog
            // is read. Other names are matched against the eventName inside the payload, which
            // gives its data.
            if (name.equals(event[0])) {
                list.add(map.get("message"));
            } else if (name.equals(map.get("eventName"))) {
                list.add(map.get("data"));
            }
        }
        return list;
    }

    private Map<?, ?> last(String name) {
        List<Object> list = events(name);
        // Throws if no event of that name has arrived.
        return (Map<?, ?>) list.get(list.size() - 1);
    }

    private Js setup(String account, String token) throws InterruptedException {
        Js js = call(p -> nim.setupSDK("mchatpp-demo-key", account, token, 1.0, null, null, null, 1.0, p));
        // Settling the promise is not enough: login reports later through events, so this waits
        // for either a success or a failure.
        idle(() -> events("onLoginSuccess").size() + events("onLoginFailed").size() > 0);
        return js;
    }

    private Map<?, ?> resolved(Consumer<Promise> method) throws InterruptedException {
        Js js = call(method);
        assertEquals(null, js.error);
        // A rejection fails the test here, showing its text.
        return (Map<?, ?>) js.value;
    }

    @Test
    public void bridgeMethodsAnswer() throws Exception {
        // testBridge answers directly; the async variants answer through the promise.
        assertEquals("testBridge success from Kotlin", nim.testBridge());
        assertEquals("testBridgeAsync success from Kotlin", call(nim::testBridgeAsync).value);
        // testBridgeParamsAsync must resolve with its first argument.
        assertEquals("7", call(p -> nim.testBridgeParamsAsync("7", "name", p)).value);
    }

    @Test
    public void setupSdkLogsIn() throws Exception {
        Map<?, ?> result = (Map<?, ?>) setup("alice", "alice-token").value;
        // The resolved map must name a storage root that exists as a directory.
        assertTrue(new File((String) result.get("sdkStorageRootPath")).isDirectory());
        assertEquals("logging in", ((Map<?, ?>) events("onOnlineStatus").get(0)).get("desc"));
        // The last status must carry code 2.0.
        assertEquals(2.0, last("onOnlineStatus").get("code"));
        assertTrue(events("onLog").contains("isPushEnable true"));
        // Set up again, it logs in again and answers with the same storage path.
        assertEquals(result, call(p -> nim.setupSDK("mchatpp-demo-key", "bob", "bob-token", 1.0, null, null, null, 1.0, p)).value);
        // A second onLoginSuccess confirms the second login.
        idle(() -> events("onLoginSuccess").size() == 2);
    }

    @Test
    public void logoutStopsEvents() throws Exception {
        setup("alice", "alice-token");
        // Set up again, bob's observers replace alice's, so logout still finds them all.
        call(p -> nim.setupSDK("mchatpp-demo-key", "bob", "bob-token", 1.0, null, null, null, 1.0, p));
        idle(() -> events("onLoginSuccess").size() == 2);
        call(nim::logout);
        // Cleared only after logout, so anything captured from here on comes from the direct login
        // or the sends.
        events.clear();
        // The SDK logs in again without NativeNim: its observers are gone, so JS hears nothing.
        NIMClient.getService(AuthService.class).login(new LoginInfo("alice", "alice-token"));
        // Both sends must still resolve, showing the SDK is logged in even though no event reaches
        // JS.
        resolved(p -> nim.sendCustomMsg("alice", "p2p", "dev", "{}", null, p));
        resolved(p -> nim.sendCustomSystemNotification("alice", "p2p", "dev", "{}", p));
        assertTrue(events.isEmpty());
    }

    @Test
    public void sendCustomMsgGetsServerIds() throws Exception {
        setup("alice", "alice-token");
        Map<?, ?> p2p = resolved(p -> nim.sendCustomMsg("bob", "p2p", "dev", "{}", null, p));
        Map<?, ?> team = resolved(p -> nim.sendCustomMsg("1001", "team", "dev", "{}", null, p));
        // The team send's idClient must be 36 characters long.
        assertEquals(36, ((String) team.get("idClient")).length());
        // Server ids are decimal strings; the team message, sent second, must get the p2p
        // message's id plus one.
        assertEquals(Long.parseLong((String) p2p.get("idServer")) + 1, Long.parseLong((String) team.get("idServer")));
        // Sending to others must raise no onRecvMessages for the sender.
        assertTrue(events("onRecvMessages").isEmpty());
    }

    @Test
    public void messageToSelfIsReceived() throws Exception {
        setup("alice", "alice-token");
        Map<?, ?> sent = resolved(p -> nim.sendCustomMsg("alice", "p2p", "dev", "{\"text\":\"hi\"}", null, p));
        // By the time the session update arrives, onRecvMessages must already hold the message,
        // which comes as a JSON array string.
        idle(() -> events("onUpdateSession").size() == 1);
        JSONObject msg = new JSONArray((String) events("onRecvMessages").get(0)).getJSONObject(0);
        assertEquals("{\"text\":\"hi\"}", msg.getString("content"));
        assertEquals("alice", msg.getString("from"));
        assertEquals("alice", msg.getString("sessionId"));
        assertEquals(sent.get("idClient"), msg.getString("idClient"));
        assertEquals(sent.get("idServer"), msg.getString("idServer"));
        assertTrue(msg.getLong("timestamp") > 0);
        Map<?, ?> session = last("onUpdateSession");
        assertEquals("alice", session.get("sessionId"));
        // Session type 0.0 and unread count 1.0 arrive as doubles.
        assertEquals(0.0, session.get("sessionType"));
        assertEquals(1.0, session.get("unreadCount"));
        assertEquals("{\"text\":\"hi\"}", session.get("lastMessage"));
    }

    @Test
    public void notificationToSelfIsReceived() throws Exception {
        setup("alice", "alice-token");
        Map<?, ?> sent = resolved(p -> nim.sendCustomSystemNotification("alice", "p2p", "dev", "{\"ping\":1}", p));
        // The notification must resolve with the receiver's account as its notificationId.
        assertEquals("alice", sent.get("notificationId"));
        idle(() -> events("onSystemNotification").size() == 1);
        Map<?, ?> received = last("onSystemNotification");
        assertEquals("{\"ping\":1}", received.get("content"));
        assertEquals("dev", received.get("env"));
        assertEquals("alice", received.get("sender"));
        assertEquals("alice", received.get("receiver"));
    }

    @Test
    public void pushSettings() throws Exception {
        // The cached config must then have quiet hours switched on from 23:30 to 07:15, with
        // notifications off during them.
        call(p -> nim.updatePushSetting(0, 1, 23, 30, 7, 15, "23:30", "07:15", p));
        StatusBarNotificationConfig config = MixPushCache.getNotificationConfig();
        assertTrue(config.downTimeToggle);
        assertEquals("23:30-07:15", config.downTimeBegin + "-" + config.downTimeEnd);
        assertFalse(config.downTimeEnableNotification);
        // Only the second argument changes, and with 0 the quiet-hours toggle must turn off.
        call(p -> nim.updatePushSetting(0, 0, 23, 30, 7, 15, "23:30", "07:15", p));
        assertFalse(MixPushCache.getNotificationConfig().downTimeToggle);
        // Before any login, getPushSetting must report push enabled, quiet hours off and
        // 22:00-08:00, none of which are the values just cached.
        Map<?, ?> push = resolved(nim::getPushSetting);
        assertEquals(true, push.get("isPushEnable"));
        assertEquals(false, push.get("isOpen"));
        assertEquals("22:00-08:00", push.get("startTime") + "-" + push.get("stopTime"));
        // Logged in, the quiet hours are the account's, as the IM server keeps them.
        setup("alice", "alice-token");
        push = resolved(nim::getPushSetting);
        assertEquals(true, push.get("isOpen"));
        assertEquals("23:00-07:00", push.get("startTime") + "-" + push.get("stopTime"));
        // Logging in as the second account must change the reported quiet hours to that account's.
        nim.setupSDK("mchatpp-demo-key", "bob", "bob-token", 1.0, null, null, null, 1.0, new Js());
        idle(() -> events("onLoginSuccess").size() == 2);
        push = resolved(nim::getPushSetting);
        assertEquals(false, push.get("isOpen"));
        assertEquals("21:30-06:45", push.get("startTime") + "-" + push.get("stopTime"));
    }

    @Test
    public void isMyTeam() throws Exception {
        setup("alice", "alice-token");
        assertEquals(true, call(p -> nim.isMyTeam("1001", p)).value);
        assertEquals(false, call(p -> nim.isMyTeam("1002", p)).value);
    }

    @Test
    public void initNeedsAppKey() throws Exception {
        // Configured with a null app key, setupSDK with an empty key must reject with
        // E_INIT_FAILED and emit no online status.
        NIMClient.config(RuntimeEnvironment.getApplication(), null, new SDKOptions());
        Js js = call(p -> nim.setupSDK("", "alice", "alice-token", 1.0, null, null, null, 0.0, p));
        assertEquals("E_INIT_FAILED initSDK error", js.error);
        assertTrue(events("onOnlineStatus").isEmpty());
    }

    @Test
    public void loginChecksAccountAndToken() throws Exception {
        // A wrong token must fail with 302 and set that status text. An account the server does
        // not know must fail with 404.
        setup("alice", "wrong");
        assertEquals(302.0, last("onLoginFailed").get("code"));
        assertEquals("wrong token", last("onOnlineStatus").get("desc"));
        nim.setupSDK("mchatpp-demo-key", "carol", "carol-token", 1.0, null, null, null, 1.0, new Js());
        idle(() -> events("onLoginFailed").size() == 2);
        assertEquals(404.0, last("onLoginFailed").get("code"));
    }

    @Test
    public void sendingChecksLoginAccountAndTeam() throws Exception {
        String failed = "E_SEND_FAILED sendCustomMsg failed, code: ";
        // Before setup, a send must fail with 1000. After login, an unknown account must give 404
        // and a team the sender is not in must give 403.
        assertEquals(failed + 1000, call(p -> nim.sendCustomMsg("bob", "p2p", "dev", "{}", null, p)).error);
        setup("alice", "alice-token");
        assertEquals(failed + 404, call(p -> nim.sendCustomMsg("carol", "p2p", "dev", "{}", null, p)).error);
        assertEquals(failed + 403, call(p -> nim.sendCustomMsg("1002", "team", "dev", "{}", null, p)).error);
        assertEquals("E_NOTIFICATION_FAILED sendCustomSystemNotification failed, code: 404",
                call(p -> nim.sendCustomSystemNotification("carol", "p2p", "dev", "{}", p)).error);
    }

    @Test
    public void unknownTeamRejects() throws Exception {
        setup("alice", "alice-token");
        // A team id that does not exist must reject with 404 instead of resolving false.
        assertEquals("E_QUERY_TEAM_FAILED queryTeam failed, code: 404", call(p -> nim.isMyTeam("9999", p)).error);
    }
}
