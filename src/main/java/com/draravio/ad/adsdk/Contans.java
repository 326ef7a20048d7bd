package com.draravio.ad.adsdk;

/**
 * Constants shared by the SDK.
 */
public class Contans {

    /** Name of the manifest meta-data that holds the developer id. */
    public static final String RSDEVID = "RSDEVID";
}
