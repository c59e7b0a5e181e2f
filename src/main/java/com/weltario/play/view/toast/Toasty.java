/*
 * Builds a coloured toast for success, info, warning or error. Each public method optionally
 * prefixes a sign character and a space, then passes a fixed RGB colour to custom, which takes
 * NutsToast's toast, paints its view background and sets the duration.
 */
package com.weltario.play.view.toast;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import com.weltario.play.utils.NutsToast;

/**
 * The SDK's toast in four kinds, told apart by colour and, with an icon, by a leading sign.
 */
public class Toasty {

    public static Toast success(Context context, String message, int duration, boolean withIcon) {
        // With withIcon true, "Saved" becomes the sign character, a space, then "Saved"; with
        // false the message passes unchanged.
        return custom(context, withIcon ? "\u2714 " + message : message, Color.rgb(56, 142, 60), duration);
    }

    public static Toast info(Context context, String message, int duration, boolean withIcon) {
        return custom(context, withIcon ? "\u2139 " + message : message, Color.rgb(25, 118, 210), duration);
    }

    public static Toast warning(Context context, String message, int duration, boolean withIcon) {
        return custom(context, withIcon ? "\u26A0 " + message : message, Color.rgb(230, 81, 0), duration);
    }

    public static Toast error(Context context, String message, int duration, boolean withIcon) {
        return custom(context, withIcon ? "\u2716 " + message : message, Color.rgb(198, 40, 40), duration);
    }

    private static Toast custom(Context context, String message, int color, int duration) {
        Toast toast = NutsToast.custom(context, message, duration);
        // getView returns the custom view that NutsToast.custom set, and that view is what gets
        // the background colour.
        toast.getView().setBackgroundColor(color);
        // The duration is set again on the returned toast after the colour, whatever
        // NutsToast.custom did with it.
        toast.setDuration(duration);
        return toast;
    }
}
