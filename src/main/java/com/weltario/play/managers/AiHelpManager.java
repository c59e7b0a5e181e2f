/*
 * Hands out one lazily created shared instance through double-checked locking in getInstance.
 * Callers use it for help-screen display, user reset, language updates, closing and log uploads.
 */
package com.weltario.play.managers;

public class AiHelpManager {


    private volatile static AiHelpManager INSTANCE;


    private static final String TAG = "AiHelpManager";


    public static AiHelpManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AiHelpManager.class) {
                if (INSTANCE == null)
                    INSTANCE = new AiHelpManager();
            }
        }
        return INSTANCE;
    }

    public void show() {

    }


    public void show(String conversationName) {


    }

    public void resetUserInfo() {


    }

    public void updateSDKLanguage(String language) {

    }

    public void close() {

    }


    public void uploadLog(String msg) {

    }
}
