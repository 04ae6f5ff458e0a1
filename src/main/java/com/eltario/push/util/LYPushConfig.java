/*
 * Plain public fields grouped by vendor prefix and read directly by the push classes; nothing here
 * checks them, so a null credential goes straight into the vendor call.
 */
package com.eltario.push.util;

/**
 * Vendor push credentials, filled by LYPush for each call.
 */
public class LYPushConfig {
    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;
    public String oppoAppId;
    public String oppoAppKey;
    public String oppoAppSecret;
    public String oppoCertificateName;
    public String hwAppId;
    public String hwCertificateName;
    public String mzAppId;
    public String mzAppKey;
    public String mzCertificateName;
    public String vivoCertificateName;
}
