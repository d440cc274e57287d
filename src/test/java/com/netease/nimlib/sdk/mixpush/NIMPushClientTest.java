/*
 * Checks that the three static setters of NIMPushClient hand on exactly what they receive. The
 * config and message handler go to MixPushCache, and the token callback goes to
 * ManualPushTokenManager, each compared by identity.
 */
package com.netease.nimlib.sdk.mixpush;

import static org.junit.Assert.assertSame;

import com.netease.nimlib.mixpush.ManualPushTokenManager;
import com.netease.nimlib.mixpush.MixPushCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NIMPushClientTest {

    @Test
    public void keepsWhatItIsGiven() {
        MixPushConfig config = new MixPushConfig();
        // The empty anonymous bodies compile, so neither interface has a method that must be
        // implemented.
        MixPushMessageHandler handler = new MixPushMessageHandler() { };
        IManualProvidePushTokenCallback callback = new IManualProvidePushTokenCallback() { };
        NIMPushClient.initPush(config);
        NIMPushClient.registerMixPushMessageHandler(handler);
        NIMPushClient.registerManuallyProvidePushTokenCallback(callback);
        assertSame(config, MixPushCache.getPushConfig());
        assertSame(handler, MixPushCache.getMessageHandler());
        assertSame(callback, ManualPushTokenManager.getCallback());
    }
}
