package com.weltario.play.utils.sputil;

import android.content.Context;

/**
 * The preferences file that the previous SDK version remembered the last login in.
 */
public class SPManagerNew extends SPManager {

    private SPManagerNew(Context context) {
        super(context, "nuts_sdk_new");
    }

    public static SPManagerNew getInstance(Context context) {
        return new SPManagerNew(context);
    }
}
