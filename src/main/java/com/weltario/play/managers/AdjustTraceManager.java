package com.weltario.play.managers;

import android.app.Activity;

import com.weltario.play.support.NutsLogger;

/**
 * Stand-in for the Adjust attribution service (an ad service, not rebuilt here): it only logs the
 * events that the SDK reports to it.
 */
public class AdjustTraceManager {

    private static final AdjustTraceManager INSTANCE = new AdjustTraceManager();

    public static AdjustTraceManager getInstance() {
        return INSTANCE;
    }

    public void androidLogin(Activity activity) {
        NutsLogger.d("Adjust", "login");
    }

    public void androidRegister(Activity activity) {
        NutsLogger.d("Adjust", "register");
    }

    public void googleIap(Activity activity, double value, String currency, String transactionId) {
        NutsLogger.d("Adjust", "purchase " + transactionId + ": " + value + " " + currency);
    }

    public void adjustCustomEvent(String eventName) {
        NutsLogger.d("Adjust", "event " + eventName);
    }
}
