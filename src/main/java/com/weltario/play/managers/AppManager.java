package com.weltario.play.managers;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the SDK's own screens over the game's activity.
 */
public class AppManager {

    public static void startActivity(Class<? extends Activity> activityClass) {
        Activity activity = SDKManager.getInstance().getActivity();
        activity.startActivity(new Intent(activity, activityClass));
    }
}
