/*
 * Shows styled toasts in two ways. The instance methods map an integer type to a Toasty variant
 * and show it at once. They default to the long duration and, when no context is given, to the
 * activity held by SDKManager. The static methods instead build a centred toast from a named
 * layout with a condensed sans-serif font and return it without showing it. One Toast object is
 * kept in a static field and reused, so each call replaces its view, text and duration.
 */
package com.weltario.play.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.weltario.play.managers.SDKManager;
import com.weltario.play.view.toast.Toasty;

import java.lang.reflect.Field;

public class NutsToast {
    @SuppressLint("InflateParams")
    private static final String TOAST_TYPEFACE = "sans-serif-condensed";

    private static final NutsToast INSTANCE = new NutsToast();

    public static NutsToast getInstance() {
        return INSTANCE;
    }

    /** Shows on the game's activity that the SDK was initialised with. */
    public void ToastShow(String tvString, int type) {
        ToastShow(SDKManager.getInstance().getActivity(), tvString, type);
    }


    public void ToastShow(Context context, String tvString, int type) {

        ToastShow(context, tvString, Toast.LENGTH_LONG, type);

    }


    /**
     * Type 1 gives success, 2 info, 3 warning and 4 error; any other value, such as 0 or 5, falls
     * through to info.
     */
    public void ToastShow(Context context, String tvString, int duration, int type) {
        switch (type) {
            case 1:
                Toasty.success(context, tvString, duration, true).show();

                break;

            case 2:
                Toasty.info(context, tvString, duration, true).show();
                break;

            case 3:
                Toasty.warning(context, tvString, duration, true).show();

                break;

            case 4:
                Toasty.error(context, tvString, duration, true).show();

                break;

            default:
                Toasty.info(context, tvString, duration, true).show();

                break;
        }

    }

    /**
     * Created on the first call to custom with that call's context, then reused by every later
     * call whatever context they pass.
     */
    static Toast currentToast;


    /* Show information toast */
    @CheckResult
    public static Toast info(@NonNull Context context, @NonNull String message) {
        return custom(context, message, Toast.LENGTH_SHORT);
    }


    @SuppressLint("InflateParams")
    @CheckResult
    public static Toast custom(@NonNull Context context, @NonNull String message,
                               int duration) {

        if (currentToast == null)
            currentToast = new Toast(context);
        View layout = LayoutInflater.from(context).inflate(NutsResUtils.getResId(context, "nuts_toast", "layout"), null);
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        TextView text = layout.findViewById(NutsResUtils.getResId(context, "text", "id"));

        Typeface typeface = Typeface.create(TOAST_TYPEFACE, Typeface.NORMAL);
        text.setTypeface(typeface);
        text.setText(message);
        currentToast.setView(layout);
        currentToast.setDuration(duration);


        // Reads the toast's private window parameters through reflection. Any failure, such as a
        // field that is absent on the running platform, is printed, and the toast is still
        // returned.
        try {
            Object mTN = getField(currentToast, "mTN");
            if (mTN != null) {
                Object mParams = getField(mTN, "mParams");
                if (mParams != null
                        && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentToast;
    }


    /**
     * Searches only fields declared by the object's own class, not its superclasses. A missing
     * field throws NoSuchFieldException instead of returning null.
     */
    private static Object getField(Object object, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = object.getClass().getDeclaredField(fieldName);
        if (field != null) {
            field.setAccessible(true);
            return field.get(object);
        }
        return null;
    }


    /**
     * Uses Context.getDrawable on Lollipop and newer, and falls back to the deprecated
     * Resources.getDrawable on older releases.
     */
    @SuppressWarnings("deprecation")
    static Drawable getDrawable(@NonNull Context context, @DrawableRes int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return context.getDrawable(id);
        else
            return context.getResources().getDrawable(id);
    }
}
