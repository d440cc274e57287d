/*
 * Checks the app's start with Robolectric. The SDK's init must report ready and hold the push
 * options asserted below, and push must start only in the main process. The activity must show the
 * splash colour and then a TextView reading main, and back press must finish it. The push checks
 * read MainApplication's log lines through ShadowLog, so they depend on the exact message text.
 */
package com.bravorix.mchatpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.mixpush.MixPushCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.lifecycle.SdkLifecycleObserver;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;

import expo.modules.splashscreen.SplashScreenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startHandsManifestOptionsToSdkAndStartsPushInMainProcessOnly() throws InterruptedException {
        // The manifest's app key is what lets init report ready.
        AtomicReference<Boolean> ready = new AtomicReference<>();
        // The observer is registered before initSDK, so the init result cannot be missed.
        NIMClient.getService(SdkLifecycleObserver.class).observeMainProcessInitCompleteResult(ready::set, true);
        NIMClient.initSDK();
        // Polls up to 300 times with 10 ms sleeps, running main-looper tasks each time, until the
        // observer stores a result; a null after that means init never reported.
        for (int i = 0; i < 300 && ready.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(Boolean.TRUE, ready.get());
        // MixPushCache holds the push config that start-up gave the SDK; the ID and key are
        // compared as exact strings.
        MixPushConfig push = MixPushCache.getPushConfig();
        assertEquals("30012345", push.oppoAppId);
        assertEquals("oppo-demo-appkey", push.oppoAppKey);
        assertTrue(push.autoSelectPushType);
        assertTrue(logged("current is main process, init oppo push"));

        // Renaming the process and calling onCreate again replays start-up as a non-main process,
        // which must log the skip message instead of starting push.
        ShadowApplication.setProcessName("com.bravorix.mchatpp:push");
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        assertTrue(logged("current is not main process, skip oppo push init"));
    }

    @Test
    public void activityShowsSplashThenMainComponent() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Right after setup the decor view background is still the splash colour, so the cast to
        // ColorDrawable must hold.
        ColorDrawable splash = (ColorDrawable) activity.getWindow().getDecorView().getBackground();
        assertEquals(SplashScreenManager.BACKGROUND_COLOR, splash.getColor());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("main", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void backPressFinishesOnCurrentSdk() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Only an exact match among entries logged under the MainApplication tag counts; a partial
     * match returns false.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainApplication")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
