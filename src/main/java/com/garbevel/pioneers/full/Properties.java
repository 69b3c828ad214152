/*
 * Holds compile-time settings: feature switches, expansion and purchase options, the key string
 * returned by getPublicKey and shared tags. Static final primitives and strings are inlined into
 * every class that reads them, so changing one means rebuilding those classes too.
 */
package com.garbevel.pioneers.full;

public class Properties {
    /**
     * Expansion datapack and in-app purchase settings
     */

    public static final boolean forceDownloadAPK = false;
    public static final long expAPK_Size = 39984111;
    public static final int expAPK_Vers = 5;
    public static final boolean inAppPurchases = false;

    /**
     * Purchase verification settings
     */
    public static final String verifyOnServer = "http://purchases.example/api/v1/";
    public static final boolean verifyPurchase = true;
    public static final boolean verifyShowInfo = false;
    private static final boolean debugPurchases = true;

    private static final String PKEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiCdHrTelwqn+geAJVGYVQF0/H6SPzof/NFnI3mH+Wpc7oCAfeHWK9400+sIe2yd0tN3Pew9kAzouzS98FaqQnGF/KjeQB9novCdemhd3PfISSbPAtcDkT37MUQabLo8yE8Dlyw2Ht1RIHDEPosGs2vuEAJoUKHoiafbU3U64grzKYVgLq0z2TPO8fLe6mNn9ND3cjB6LfVjAegeFHvo+x8MOqtprQTHF3/kCEpPsh2s0a9uq3oUfSFjw7f4w4sQWmQWQyb4Z16nWKlC7jVogujNl2sgYN+xCsf1w8FQgLjdxWndjOiGt9Km5EORYYzXmpEdskiue5XT1/zMxrs2afQIDAQAB";


    /**
     * Returns the same constant every call; because the field is private, callers go through this
     * method and do not embed the value.
     */
    public static String getPublicKey() {
        return PKEY;
    }

    /**
     * Flurry tracking
     */
    public static final boolean useFlurry = false;
    public static final String sFlurryApi_Key = "";
    /*
     * Social Networking support
     */
    public static final boolean useSocialFB = false;
    public static final boolean useSocialGP = true;
    public static final int fb_IconSize = 64;

    /**
     * Upsight
     */
    public static final boolean useUpsight = false;

    public static final String sUpsightApp_ID = "";
    public static final String sUpsightSecret = "";

    /**
     * Analytics on/off
     */
    public static final boolean useAnalytics = false;

    /*
    Tags for application preferences - don't change
     */
    public static final String USER_PREFERENCES = "user_preferences";
    /**
     * Tag used by every Log call in Scheduler, so its output can be filtered under one name.
     */
    public static final String LOG_TAG = "pioneers";
}
