package com.weltario.play.bean;

/**
 * What a game hands to SDKInitialize: its app id and key at the SDK server, debug switch and
 * language.
 */
public class InitParameters {
    private String appId;
    private String appKey;
    private boolean debug;
    private String language;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
