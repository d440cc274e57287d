/*
 * Static entry points for mixed push. initPush, registerMixPushMessageHandler and
 * registerManuallyProvidePushTokenCallback store their argument in MixPushCache or
 * ManualPushTokenManager for the push code to read later. getPushToken fills MixPushCache with a
 * context and notification config if they are absent, sets up NotificationHelper, then asks
 * PushTokenRequester for a token and filters the reply before calling back. A config stored by
 * initPush decides whether the channel is chosen automatically.
 */
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

import com.netease.nimlib.log.Logger;
import com.netease.nimlib.mixpush.ManualPushTokenManager;
import com.netease.nimlib.mixpush.MixPushCache;
import com.netease.nimlib.mixpush.OnTokenListener;
import com.netease.nimlib.mixpush.model.MixPushToken;
import com.netease.nimlib.mixpush.token.PushTokenRequester;
import com.netease.nimlib.notification.NotificationHelper;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

public class NIMPushClient {
    private static final String TAG = "NIMPushClient";
    /**
     * NIMPushClient 初始化推送相关的配置
     *
     * @param config 推送配置
     */
    public static void initPush(MixPushConfig config) {
        MixPushCache.setPushConfig(config);
    }

    /**
     * 注册透传消息接收
     */
    public static void registerMixPushMessageHandler(MixPushMessageHandler handler) {
        MixPushCache.setMessageHandler(handler);
    }

    /**
     * 获取推送Token
     * @param context Context
     * @param config 通知栏定制信息
     * @param requestPushType 需要请求的推送通道类型
     *                        如果MixPushConfig#autoSelectPushType = true，SDK将自动选择通道
     * @param callback 获取推送Token回调
     */
    private static void getPushToken(Context context,
                                     StatusBarNotificationConfig config,
                                     int requestPushType,
                                     IMixPushCallback<String> callback) {

        // A null callback ends the call before any cache or notification setup happens.
        if (callback == null) {
            return;
        }

        // First values win: a context or config already cached is kept and the argument is
        // ignored, though NotificationHelper.init still gets the passed context.
        if (MixPushCache.getContext() == null) {
            MixPushCache.setContext(context);
        }
        if (MixPushCache.getNotificationConfig() == null) {
            MixPushCache.setNotificationConfig(config);
        }
        NotificationHelper.init(context, MixPushCache.getNotificationConfig());
        OnTokenListener tokenResp = new OnTokenListener() {
            @Override
            public void onToken(MixPushToken mixPushToken) {
                // A null or empty token is only logged, and the callback gets no call at all.
                if (mixPushToken != null && !mixPushToken.isEmpty()) {
                    // Tokens from another channel are dropped, so under auto-selection the
                    // callback fires only if the chosen channel equals requestPushType.
                    if (mixPushToken.getPushType() != requestPushType) {
                        Logger.d(TAG, "getPushToken, reason: token type not match");
                        return;
                    }
                    callback.onSuccess(mixPushToken.getToken());
                } else {
                    Logger.d(TAG, "getPushToken, reason: token null");
                }
            }
        };
        MixPushConfig mixPushConfig = MixPushCache.getPushConfig();
        // Without a stored config, this takes the branch that requests requestPushType explicitly.
        if (mixPushConfig != null && mixPushConfig.autoSelectPushType) {
            PushTokenRequester.requestToken(context, tokenResp);
        } else {
            PushTokenRequester.requestToken(context, requestPushType, tokenResp);
        }

    }

    /**
     * 注册手动提供推送Token回调接口
     *
     * @param callback 回调接口
     */
    public static void registerManuallyProvidePushTokenCallback(IManualProvidePushTokenCallback callback) {
        ManualPushTokenManager.setCallback(callback);
    }
}
