/*
 * Checks that SessionSearchHelper forwards each of its seven calls, with their arguments, to the
 * SessionDelegate set on it, and forwards nothing once that delegate is cleared. A dynamic proxy
 * implements the delegate and logs each call as its method name plus argument list. callAll runs
 * twice, and the expected list holds the first run only.
 */
package com.netease.nimlib.search;

import static org.junit.Assert.*;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.session.SessionDelegate;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionSearchHelperTest {

    private static void callAll(SessionSearchHelper s) {
        s.cancelSearch();
        s.resetSearch();
        s.removeSessions(Collections.singletonList(1L));
        s.removeSession(2);
        s.clearHistory(SessionTypeEnum.P2P, "a");
        s.searchHistory(SessionTypeEnum.Team, "t", 3, 4);
        s.rebuildIndex();
    }

    @Test
    public void handsEachCallToTheDelegateAndNothingWithoutOne() {
        List<String> calls = new ArrayList<>();
        SessionSearchHelper s = SessionSearchHelper.getInstance();
        s.setSession((SessionDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SessionDelegate.class}, (p, m, a) -> {
                    // Methods called without arguments arrive with null arguments and log their
                    // bare name. The others append the argument array as a list, so removeSessions
                    // shows its list nested inside.
                    calls.add(m.getName() + (a == null ? "" : Arrays.asList(a)));
                    return null;
                }));
        assertTrue(s.isAvailable());
        callAll(s);
        // With no delegate, isAvailable must turn false, and the second run of calls must neither
        // add to the log nor throw.
        s.setSession(null);
        assertFalse(s.isAvailable());
        callAll(s);
        assertEquals(Arrays.asList("cancelSearch", "resetSearch", "removeSessions[[1]]", "removeSession[2]",
                "clearHistory[P2P, a]", "searchHistory[Team, t, 3, 4]", "rebuildIndex"), calls);
    }
}
