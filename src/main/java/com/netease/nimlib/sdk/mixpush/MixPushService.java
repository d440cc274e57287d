package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.mixpush.MixPushCache;

import java.util.Objects;
import java.util.stream.Stream;

/**
 * The push service: whether push is on, and its quiet hours (closed, 22:00 to 08:00, until set).
 */
public class MixPushService {

    private final NoDisturbConfig pushNoDisturbConfig = new NoDisturbConfig(false, "22:00", "08:00");

    /** True when the push config handed to the push client names a push vendor. */
    public boolean isEnable() {
        MixPushConfig c = MixPushCache.getPushConfig();
        return c != null && Stream.of(c.hwAppId, c.hwCertificateName, c.xmAppId, c.xmAppKey, c.xmCertificateName,
                c.oppoAppId, c.oppoAppKey, c.oppoAppSercet, c.oppoCertificateName, c.fcmCertificateName,
                c.vivoCertificateName, c.mzAppId, c.mzAppKey, c.mzCertificateName).anyMatch(Objects::nonNull);
    }

    public NoDisturbConfig getPushNoDisturbConfig() {
        return pushNoDisturbConfig;
    }
}
