/*
 * Builds a dialog with two buttons: one continues into the game, the other asks again for storage
 * access. Builder.create inflates the layout by resource name, fills every text from
 * NutsLangConfig and wires both buttons. Asking again requests read and write external storage
 * only when either is missing. It uses NutsConstant.permission_request_code_2, so the host
 * activity's permission result can tell this request apart. Both buttons dismiss the dialog.
 */
package com.weltario.play.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.utils.NutsResUtils;

public class AskPermissionAgainDialog extends Dialog {
    /**
     * Only this constructor sets the popwin_anim_style window animation, and Builder.create uses
     * it, so built dialogs animate while the themed and cancelable constructors keep the default
     * animation; a missing window just skips the step.
     */
    public AskPermissionAgainDialog(@NonNull Context context) {
        super(context);
        Window win = this.getWindow();
        if (win==null)
            return;
        win.setWindowAnimations(NutsResUtils.getResId(context, "popwin_anim_style", "style"));
    }

    public AskPermissionAgainDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AskPermissionAgainDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {

        private Activity context;
        private onConfirmBtnClickListener onConfirmBtnClickListener;


        public AskPermissionAgainDialog.onConfirmBtnClickListener getOnConfirmBtnClickListener() {
            return onConfirmBtnClickListener;
        }

        public void setOnConfirmBtnClickListener(AskPermissionAgainDialog.onConfirmBtnClickListener onConfirmBtnClickListener) {
            this.onConfirmBtnClickListener = onConfirmBtnClickListener;
        }
        /**
         * An Activity is required rather than any Context because
         * ActivityCompat.requestPermissions needs one to show the system prompt and deliver its
         * result.
         */
        public Builder(Activity context) {
            this.context = context;
        }
        /**
         * Each call inflates a fresh layout and returns a new dialog that is not yet showing, so
         * the caller must call show; with no inflater service the dialog comes back with no
         * content.
         */
        public AskPermissionAgainDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final AskPermissionAgainDialog dialog = new AskPermissionAgainDialog(context);
            if ( inflater==null)
                return dialog;


            // Layout and view ids are resolved from names at run time, so renaming a resource is
            // not caught when compiling and must be mirrored in these strings.
            View layout = inflater.inflate(NutsResUtils.getResId(context, "sdk_dialog_permission", "layout"), null);
            TextView tv_title = layout.findViewById(NutsResUtils.getResId(context, "tv_title", "id"));
            TextView tv_info = layout.findViewById(NutsResUtils.getResId(context, "tv_info", "id"));
            Button btn_continue = layout.findViewById(NutsResUtils.getResId(context, "btn_continue", "id"));
            Button btn_again = layout.findViewById(NutsResUtils.getResId(context, "btn_again", "id"));

            tv_title.setText(NutsLangConfig.getInstance().findMessage("enable_permissions"));
            tv_info.setText(NutsLangConfig.getInstance().findMessage("permission_tips_again"));
            btn_continue.setText(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_enter_game"));
            btn_again.setText(NutsLangConfig.getInstance().findMessage("ask_permission_again"));

            btn_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btn_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Missing either permission triggers a request for both; when both are already
                    // granted nothing is requested and the dialog simply closes.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED  ) {
                        ActivityCompat.requestPermissions(context,new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, NutsConstant.permission_request_code_2);
                    }
                    // The dialog closes right after the request without waiting for the answer,
                    // which arrives later through the activity's permission callback with the
                    // request code above.
                    dialog.dismiss();
                }
            });

            dialog.setContentView(layout);
            // A transparent window background lets the inflated layout's own shape show instead of
            // the default dialog frame.
            if (dialog.getWindow()!=null)
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // Being cancelable lets the back key close the dialog, which has the same effect as
            // the continue button.
            dialog.setCancelable(true);
            return dialog;
        }

    }

    public interface onConfirmBtnClickListener{
        void onConfirmBtnClick();
    }
}
