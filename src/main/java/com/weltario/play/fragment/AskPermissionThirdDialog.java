/*
 * Builds a dialog with two buttons: one continues into the game, the other opens this app's system
 * details settings page, where permissions can be changed by hand. Builder.create inflates the
 * layout by resource name, fills the title, info and button texts from NutsLangConfig, and wires
 * both buttons. Continue dismisses the dialog. The settings button starts the settings activity
 * and leaves the dialog showing, so it is still there when the user comes back.
 */
package com.weltario.play.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.utils.NutsResUtils;

public class AskPermissionThirdDialog extends Dialog {
    /**
     * Only this constructor applies the popwin_anim_style window animation; Builder.create uses
     * it, and a missing window skips the step.
     */
    public AskPermissionThirdDialog(@NonNull Context context) {
        super(context);
        Window win = this.getWindow();
        if (win==null)
            return;
        win.setWindowAnimations(NutsResUtils.getResId(context, "popwin_anim_style", "style"));
    }

    public AskPermissionThirdDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AskPermissionThirdDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {

        private Activity context;
        private onConfirmBtnClickListener onConfirmBtnClickListener;


        public AskPermissionThirdDialog.onConfirmBtnClickListener getOnConfirmBtnClickListener() {
            return onConfirmBtnClickListener;
        }

        public void setOnConfirmBtnClickListener(AskPermissionThirdDialog.onConfirmBtnClickListener onConfirmBtnClickListener) {
            this.onConfirmBtnClickListener = onConfirmBtnClickListener;
        }
        /**
         * The Activity is kept because it is used both as the inflation context and to start the
         * settings screen.
         */
        public Builder(Activity context) {
            this.context = context;
        }
        /**
         * Each call inflates a fresh layout and returns a new, unshown dialog; if the inflater
         * service is unavailable the dialog is returned empty.
         */
        public AskPermissionThirdDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final AskPermissionThirdDialog dialog = new AskPermissionThirdDialog(context);
            if ( inflater==null)
                return dialog;


            View layout = inflater.inflate(NutsResUtils.getResId(context, "sdk_dialog_permission_third", "layout"), null);
            TextView tv_title = layout.findViewById(NutsResUtils.getResId(context, "tv_title", "id"));
            TextView tv_info = layout.findViewById(NutsResUtils.getResId(context, "tv_info", "id"));
            Button btn_continue = layout.findViewById(NutsResUtils.getResId(context, "btn_continue", "id"));
            Button btn_again = layout.findViewById(NutsResUtils.getResId(context, "btn_again", "id"));

            tv_title.setText(NutsLangConfig.getInstance().findMessage("enable_permissions"));
            tv_info.setText(NutsLangConfig.getInstance().findMessage("permission_tips_third"));
            btn_continue.setText(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_enter_game"));
            btn_again.setText(NutsLangConfig.getInstance().findMessage("setting"));

            btn_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btn_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This action string is the platform's application details settings action,
                    // and the package URI of the form package:<name> selects this app's own page.
                    Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    localIntent.setData(uri);
                    // Started from the Activity, so no new-task flag is needed; the dialog is not
                    // dismissed here.
                    context.startActivity(localIntent);
                }
            });

            // The transparent window background lets the layout's own shape replace the default
            // dialog frame, and being cancelable lets back close it.
            dialog.setContentView(layout);
            if (dialog.getWindow()!=null)
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            dialog.setCancelable(true);
            return dialog;
        }

    }

    public interface onConfirmBtnClickListener{
        void onConfirmBtnClick();
    }
}
