/*
 * Drives the app's start-up the way JS would, and asserts nothing, so printed output is the only
 * result. Robolectric builds MainActivity and the first view under the content root is printed.
 * Then the React host's NativeNim module is fetched and three calls run in order: setupSDK, then
 * two sends that use the same account. Each call goes through the call helper, which hands over a
 * Promise that prints how it settles and runs main-looper work so posted callbacks fire. System
 * properties replace the demo credentials when given.
 */
package com.bravorix.mchatpp;

import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.bridge.Promise;
import com.selbezo.NativeNimSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * The app's start: Android (Robolectric) creates MainApplication and MainActivity, then this class
 * plays the JS side through the React host. Run it with
 * {@code mvn test -Dtest=AppStart [-Dnim.appKey=.. -Dnim.account=.. -Dnim.token=..]}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The cast assumes the first child of the content root is a TextView; any other view there
        // throws ClassCastException.
        System.out.println("screen: " + ((TextView) content.getChildAt(0)).getText());

        ReactHost host = ((ReactApplication) activity.getApplication()).getReactHost();
        // Every event the host passes to this listener is printed as "JS" followed by its
        // arguments, including events that arrive while the calls below wait.
        host.addEventListener(args -> System.out.println("JS " + Arrays.toString(args)));
        NativeNimSpec nim = (NativeNimSpec) host.getNativeModule("NativeNim");
        String account = System.getProperty("nim.account", "alice");
        // setupSDK comes first; the two sends below use the same account, which is alice when no
        // nim.account property is set.
        call("setupSDK", p -> nim.setupSDK(System.getProperty("nim.appKey", "mchatpp-demo-key"), account,
                System.getProperty("nim.token", "alice-token"), 1.0, null, null, null, 1.0, p));
        call("sendCustomMsg", p -> nim.sendCustomMsg(account, "p2p", "dev", "{\"text\":\"hello\"}", null, p));
        call("sendCustomSystemNotification", p -> nim.sendCustomSystemNotification(account, "p2p", "dev", "{\"ping\":1}", p));
    }

    /** Calls a module method as JS does, and prints how its promise settles and what follows. */
    private static void call(String method, Consumer<Promise> invocation) throws InterruptedException {
        AtomicBoolean settled = new AtomicBoolean();
        invocation.accept(new Promise() {
            @Override
            public void resolve(Object value) {
                System.out.println(method + " resolved: " + value);
                settled.set(true);
            }

            @Override
            public void reject(String code, String message) {
                System.out.println(method + " rejected: " + code + " " + message);
                settled.set(true);
            }
        });
        // Waits up to 300 rounds of about 10 ms (roughly 3 s) for the promise to settle, running
        // main-looper tasks each round; a promise that never settles just ends the wait.
        for (int i = 0; i < 300 && !settled.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Twenty more rounds (about 200 ms) always run, so events and logs that follow a settle
        // print before the next call starts.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
