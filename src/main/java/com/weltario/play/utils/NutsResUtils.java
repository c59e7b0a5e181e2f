package com.weltario.play.utils;

import android.content.Context;

/**
 * Looks up the SDK's resources by name, so that they work from the game's merged R.
 */
public class NutsResUtils {

    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
