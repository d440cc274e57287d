package com.netease.nimlib.sdk.mixpush;

import java.io.Serializable;

/**
 * The push vendors' ids and certificate names the app registers with; a vendor left null is not
 * used.
 */
public class MixPushConfig implements Serializable {

    /** Let the SDK pick the vendor channel that fits the device. */
    public boolean autoSelectPushType;

    /**
     * Any one of these fields set to non-null makes MixPushService.isEnable true;
     * autoSelectPushType alone does not.
     */
    public String hwAppId;
    public String hwCertificateName;

    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;

    public String oppoAppId;
    public String oppoAppKey;
    public String oppoAppSercet;
    public String oppoCertificateName;

    public String fcmCertificateName;

    public String vivoCertificateName;

    public String mzAppId;
    public String mzAppKey;
    public String mzCertificateName;
}
