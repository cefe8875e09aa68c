package com.fentavik.seamless;

/**
 * The app's settings for the library: the app token that every ad-server request carries. Set it
 * once, before building a manager.
 */
public class SeamlessConfig {

    private static SeamlessConfig sharedInstance = null;

    private String appToken = null;

    private SeamlessConfig() {
    }

    public static synchronized SeamlessConfig sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SeamlessConfig();
        }
        return sharedInstance;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }
}
