/*
 * Builds a progress dialog from resources looked up by name and shows it without taking focus. The
 * static factory stores the context and message in static fields, creates a new dialog with the
 * named style, and picks one of two layouts. An empty message string gets the empty layout;
 * otherwise the layout's text view gets the custom font and the message. The dialog built last and
 * its views stay in static fields, so each factory call replaces them.
 */
package com.weltario.play.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;


public class NutsProgrssDialog extends Dialog {

    private static LinearLayout progress_dialog;
    private static TextView tv;

    private static Activity mActivity;

    private static boolean switchAccounts = false;

    private static NutsProgrssDialog progrssDialog;

    private static Context mContext;
    private static String mMessage;

    private NutsProgrssDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * The message is kept in a static field and never reset, so a later call to the one-argument
     * factory reuses it until another message is passed.
     */
    public static NutsProgrssDialog createProgrssDialog(Context context, String message) {
        mMessage = message;
        return createProgrssDialog(context);
    }

    /**
     * 得到自定义的progressDialog
     */
    public static NutsProgrssDialog createProgrssDialog(final Context context) {

        mContext = context;

        progrssDialog = new NutsProgrssDialog(context
                , NutsResUtils.getResId(mContext, "NutsDialogStyle", "style"));

        // Only "" selects the empty layout; a null message goes to the else branch, which gives
        // the normal layout and leaves its text as it was.
        if (mMessage != null && mMessage.isEmpty()) {// 消息为空字符串时 使用空布局

            progrssDialog.setContentView(NutsResUtils.getResId(context, "nuts_dialog_empty", "layout"));
            return progrssDialog;

        } else {

            progrssDialog.setContentView(NutsResUtils.getResId(context, "nuts_dialog", "layout"));
            ProgressBar progressBar = progrssDialog.findViewById(NutsResUtils.getResId(mContext, "progress_bar", "id"));

            progress_dialog = progrssDialog.findViewById(NutsResUtils.getResId(mContext, "progress_dialog", "id"));
            tv = progrssDialog.findViewById(NutsResUtils.getResId(mContext, "nuts_dialog_info", "id"));
            tv.setTypeface(FontCustom.setFont(context));

            if (mMessage != null) {
                tv.setText(mMessage);
            }

            progrssDialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            return progrssDialog;
        }
    }


    /**
     * Sets FLAG_NOT_FOCUSABLE before super.show() and clears it only after
     * ScreenUtils.hideSystemUI has run on the decor view, so the window is not focusable while it
     * appears and the system UI is handled. If the dialog has no window, nothing is shown.
     */
    @Override
    public void show() {

        /**
         * 设置对话框时 解决 虚拟键问题
         *
         * **/
        if (getWindow() != null) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            super.show();

            if (getWindow() != null) {

                ScreenUtils.hideSystemUI(getWindow().getDecorView());
            }

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        }
    }

}
