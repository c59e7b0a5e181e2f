package com.weltario.play.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typeface of the SDK's progress text.
 */
public class FontCustom {

    public static Typeface setFont(Context context) {
        return Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    }
}
