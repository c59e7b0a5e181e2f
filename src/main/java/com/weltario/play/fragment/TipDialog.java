/*
 * A Dialog subclass whose nested Builder makes a permission tip dialog for an Activity.
 * Builder.create inflates the tip layout and shows the caller's text as the content. Tapping
 * confirm dismisses the dialog, calls the optional listener, and then reads a denial counter from
 * SPManager. If the counter is 2 or more, it opens AskPermissionThirdDialog. Otherwise it asks the
 * system for read and write external-storage permissions with
 * NutsConstant.permission_request_code, and the Activity receives the result.
 */
package com.weltario.play.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.utils.NutsResUtils;
import com.weltario.play.utils.sputil.SPManager;

public class TipDialog extends Dialog {

    /**
     * Only this constructor applies the "popwin_anim_style" window animation, and Builder uses
     * this one. A null window skips the styling and leaves a plain dialog.
     */
    public TipDialog(Context context) {
        super(context);
        Window window = getWindow();
        if(window == null){
            return;
        }

        window.setWindowAnimations(NutsResUtils.getResId(context, "popwin_anim_style", "style"));
    }

    /**
     * Neither this constructor nor the protected one below sets the window animation.
     */
    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Keeps an Activity rather than a plain Context, because ActivityCompat.requestPermissions
     * needs one to deliver its result.
     */
    public static class Builder {
        private Activity context;
        /**
         * The click handler reads this field when the tap happens, so a listener set after create
         * still fires.
         */
        private onConfirmBtnClickListener onConfirmBtnClickListener;

        public TipDialog.onConfirmBtnClickListener getOnConfirmBtnClickListener() {
            return onConfirmBtnClickListener;
        }

        public void setOnConfirmBtnClickListener(TipDialog.onConfirmBtnClickListener onConfirmBtnClickListener) {
            this.onConfirmBtnClickListener = onConfirmBtnClickListener;
        }

        public Builder(Activity context) {
            this.context = context;
        }
        public TipDialog create(String content) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final TipDialog dialog = new TipDialog(context);
            // If no inflater is available, the dialog is returned with no content view, title or
            // button.
            if(inflater == null){
                return dialog;
            }
            int layoutId = NutsResUtils.getResId(context,"sdk_dialog_tips_normal","layout");

            View layout = inflater.inflate(layoutId, null);
            TextView tv_title = layout.findViewById(NutsResUtils.getResId(context,"tv_title","id"));
            TextView tv_content = layout.findViewById(NutsResUtils.getResId(context,"tv_info","id"));

            TextView yes = layout.findViewById(NutsResUtils.getResId(context,"info_yes","id"));

            tv_title.setText(NutsLangConfig.getInstance().findMessage("enable_permissions"));
            tv_content.setText(NutsLangConfig.getInstance().findMessage("permission_tips"));
            // The caller's content replaces the "permission_tips" text set on the line above.
            tv_content.setText(content);
            yes.setText(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_confirm"));

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (onConfirmBtnClickListener != null) {
                        onConfirmBtnClickListener.onConfirmBtnClick();
                    }
                    // The counter defaults to 0 when the key is absent. For example, 0 or 1 leads
                    // to the system permission request, while 2 or more opens
                    // AskPermissionThirdDialog instead.
                    int resume = SPManager.getInstance(context).getInt("key_permission_deny_two", 0);
                    if(resume >= 2) {
                        AskPermissionThirdDialog.Builder builder = new AskPermissionThirdDialog.Builder(context);
                        builder.create().show();
                    } else {
                        // The system reports the result to the Activity's
                        // onRequestPermissionsResult with this request code, not to the dialog.
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, NutsConstant.permission_request_code);
                    }
                }
            });

            dialog.setContentView(layout);
            if(dialog.getWindow() != null){
                // The transparent window background lets only the inflated layout's own background
                // show.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            // Cancelling with back closes the dialog without running the confirm handler, so
            // neither the listener nor the permission request runs.
            dialog.setCancelable(true);
            return dialog;
        }

    }
    /**
     * Callback for the confirm button. It runs after the dialog is dismissed and before the
     * permission request or follow-up dialog.
     */
    public interface onConfirmBtnClickListener {
        public void onConfirmBtnClick();
    }
}
