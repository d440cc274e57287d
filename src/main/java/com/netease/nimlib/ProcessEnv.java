package com.netease.nimlib;

import com.netease.nimlib.sdk.util.NIMUtil;

/**
 * Which process of the app this is. The SDK's business logic (BizManager) runs in the app's main
 * process; other processes of the app are not the biz process.
 */
public final class ProcessEnv {

    private ProcessEnv() {
    }

    /**
     * True only in the app's main process. Depends on the context stored through
     * SdkEnvironment.setContext, so that call must come first.
     */
    public static boolean isBizProcess() {
        return NIMUtil.isMainProcess(SdkEnvironment.getContext());
    }
}
