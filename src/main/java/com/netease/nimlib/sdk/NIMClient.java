package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.SdkEnvironment;
import com.netease.nimlib.mixpush.MixPushCache;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.lifecycle.SdkLifecycleObserver;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.team.TeamService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry point: config() at application start, initSDK() to get ready, getService() for
 * each service.
 */
public class NIMClient {

    private static Context context;
    private static SDKOptions options;
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /**
     * Keeps the context and options, builds the services and hands the push config to the push
     * client. A new config starts the client afresh, closing the connection an earlier one held.
     * loginInfo (a login to make at start) is not used: the app passes none and logs in itself.
     */
    public static synchronized void config(Context context, LoginInfo loginInfo, SDKOptions options) {
        // Read before the services are cleared, so the logout reaches the earlier config's
        // AuthService.
        AuthService previous = getService(AuthService.class);
        if (previous != null) {
            previous.logout();
        }
        NIMClient.context = context;
        // A null options becomes defaults, so later reads of appKey, asyncInitSDK and
        // mixPushConfig find an object.
        NIMClient.options = options != null ? options : new SDKOptions();
        SdkEnvironment.setContext(context);
        AuthServiceObserver authServiceObserver = new AuthServiceObserver();
        MsgServiceObserve msgServiceObserve = new MsgServiceObserve();
        MsgService msgService = new MsgService(msgServiceObserve);
        // Earlier service objects are dropped. Callers still holding them keep the old instances.
        services.clear();
        services.put(SdkLifecycleObserver.class, new SdkLifecycleObserver());
        services.put(AuthServiceObserver.class, authServiceObserver);
        // AuthService gets the same observer and MsgService instances that are registered here.
        services.put(AuthService.class, new AuthService(NIMClient.options.appKey, authServiceObserver, msgService));
        services.put(MsgServiceObserve.class, msgServiceObserve);
        services.put(MsgService.class, msgService);
        services.put(TeamService.class, new TeamService());
        services.put(MixPushService.class, new MixPushService());
        NIMPushClient.initPush(NIMClient.options.mixPushConfig);
    }

    /**
     * Prepares the SDK's storage and reports to the main-process init observers: ready only when an
     * app key was configured. With asyncInitSDK it runs on a thread of its own.
     */
    public static void initSDK() {
        // config must have run first: options, the lifecycle observer and context are used without
        // a null check. The lookup runs on the caller's thread before any init thread starts.
        SdkLifecycleObserver lifecycle = getService(SdkLifecycleObserver.class);
        String appKey = options.appKey;
        Runnable init = () -> {
            new File(getSdkStorageDirPath()).mkdirs();
            lifecycle.onMainProcessInitComplete(appKey != null && !appKey.isEmpty());
        };
        if (options.asyncInitSDK) {
            // With asyncInitSDK, the observer hears the result on the nim-init thread, not the
            // caller's.
            new Thread(init, "nim-init").start();
        } else {
            init.run();
        }
    }

    public static synchronized <T> T getService(Class<T> clazz) {
        return clazz.cast(services.get(clazz));
    }

    /** The SDK's directory among the app's files. */
    public static String getSdkStorageDirPath() {
        // Throws if config has not set a context.
        return new File(context.getFilesDir(), "nim").getAbsolutePath();
    }

    /** The status bar config the SDK's notifications (and the push client's) are shown with. */
    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        MixPushCache.setNotificationConfig(config);
    }
}
