package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.mixpush.MixPushCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.util.Objects;
import java.util.stream.Stream;

/**
 * The push service: whether push is on, and the logged-in account's quiet hours.
 */
public class MixPushService {

    /** True when the push config handed to the push client names a push vendor. */
    public boolean isEnable() {
        MixPushConfig c = MixPushCache.getPushConfig();
        // Only null counts as unset, so an empty string still enables push; autoSelectPushType
        // plays no part.
        return c != null && Stream.of(c.hwAppId, c.hwCertificateName, c.xmAppId, c.xmAppKey, c.xmCertificateName,
                c.oppoAppId, c.oppoAppKey, c.oppoAppSercet, c.oppoCertificateName, c.fcmCertificateName,
                c.vivoCertificateName, c.mzAppId, c.mzAppKey, c.mzCertificateName).anyMatch(Objects::nonNull);
    }

    /** The quiet hours the IM server keeps for the logged-in account; closed, 22:00 to 08:00, with none kept or no login. */
    public NoDisturbConfig getPushNoDisturbConfig() {
        // Read from the connection on every call; nothing is cached here.
        String hours = NIMClient.getService(AuthService.class).getLink().pushNoDisturb();
        if (hours == null) {
            return new NoDisturbConfig(false, "22:00", "08:00");
        }
        // Expects "open,start,stop": "true,23:00,07:00" gives open from 23:00 to 07:00. Any first
        // field but "true", in any case, reads as closed.
        String[] fields = hours.split(",");
        return new NoDisturbConfig(Boolean.parseBoolean(fields[0]), fields[1], fields[2]);
    }
}
