package com.pt.sdk.lib.core;

public class Config {

    /** Version of this SDK; the upgrade reply's versionCode above it brings new bundles. */
    public static final int VERSION_CODE = 1;

    /** The SDK's server: the system property pt.sdk.server points it elsewhere. */
    public static String SERVER_URL = System.getProperty("pt.sdk.server", "http://127.0.0.1:8086");

    public static String UPGRADE_URL = SERVER_URL + "/upgrade";

    /** Base of init, reg, login and payment; the upgrade reply's api replaces it. */
    public static String API_URL = SERVER_URL + "/api";
}
