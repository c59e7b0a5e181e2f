/*
 * Holds SDK-wide settings in static fields: the language, a token, and two flags for showing
 * Google and Facebook login, both true until changed. NutsGameSDK sets the language at init and in
 * updateLang, and getLanguage returns en_us while no language is set or after null is set.
 */
package com.weltario.play.support;

public class NutsSDKConfig {

    public static String Language;
    /**
     * Only stored and returned here through its getter and setter.
     */
    public static String token;
    public static boolean isShowGoogleLogin = true;
    public static boolean isShowFacebookLogin = true;

    public static void setLanguage(String language) {
        NutsSDKConfig.Language = language;
    }

    public static String getLanguage() {

        if (NutsSDKConfig.Language == null) {
            return "en_us";
        }
        return NutsSDKConfig.Language;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        NutsSDKConfig.token = token;
    }

    public static boolean isIsShowGoogleLogin() {
        return isShowGoogleLogin;
    }

    public static void setIsShowGoogleLogin(boolean isShowGoogleLogin) {
        NutsSDKConfig.isShowGoogleLogin = isShowGoogleLogin;
    }

    public static boolean isIsShowFacebookLogin() {
        return isShowFacebookLogin;
    }

    public static void setIsShowFacebookLogin(boolean isShowFacebookLogin) {
        NutsSDKConfig.isShowFacebookLogin = isShowFacebookLogin;
    }
}
