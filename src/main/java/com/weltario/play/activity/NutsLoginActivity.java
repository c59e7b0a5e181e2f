/*
 * Hosts the SDK's account screens in one container view. It picks the first fragment from the
 * intent's OPEN_TYPE extra and sends back presses to a parent page chosen by the page SDKManager
 * reports as current. The close button logs a cancel event, restores the user through SDKManager,
 * finishes, and then tells the registered login callback that login was cancelled. The layout and
 * view ids are looked up by name at runtime through NutsResUtils, so the resources must exist
 * under those names.
 */
package com.weltario.play.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import com.weltario.play.fragment.NutsBindEmailFragment;
import com.weltario.play.fragment.NutsBindNutsFragment;
import com.weltario.play.fragment.NutsLoginChooseFragment;
import com.weltario.play.fragment.NutsLoginFragment;
import com.weltario.play.fragment.NutsUserFragment;
import com.weltario.play.managers.SDKManager;
import com.weltario.play.managers.TrackManager;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.utils.NutsResUtils;

public class NutsLoginActivity extends BaseActivity {
    private Button closeBtn;
    private Button backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, because findViewById only searches this
        // layout; without it closeBtn would be null and setVisibility would throw.
        setContentView(NutsResUtils.getResId(this, "nuts_login_design", "layout"));
        initView();
    }

    private void initView() {
        closeBtn = findViewById(NutsResUtils.getResId(this, "design_close", "id"));
        backBtn = findViewById(NutsResUtils.getResId(this, "design_back", "id"));
        // Close is shown only while the global switchAccount flag is true; otherwise it is GONE
        // and takes no space.
        closeBtn.setVisibility(NutsConstant.switchAccount ? View.VISIBLE:View.GONE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The steps run in this order: log event 17, restore the user, finish the
                // activity, then call onCancel.
                TrackManager.pushLog(NutsLoginActivity.this, 17, "user cancel login");
                SDKManager.getInstance().restoreUser();
                finish();
                // The login callback is optional, so onCancel is skipped when none is registered.
                if(SDKManager.getInstance().getLoginCallback() != null)
                    SDKManager.getInstance().getLoginCallback().onCancel();
            }
        });

        choosePages();
    }

    @Override
    public void onBackPressed() {
        // Each page maps to the screen before it: register or login go back to the chooser, bind
        // email goes to the user center, guest bind goes to the bind email screen, and forget
        // password goes to login. Any other page gets the default back handling, so the activity
        // closes.
        if (SDKManager.getInstance().getCurrentPage() == NutsConstant.Page_Register
                ||SDKManager.getInstance().getCurrentPage() == NutsConstant.Page_Login ) {
            // The content is replaced without a back stack entry, so the next back press is
            // decided again by the current page value and not by a stack.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(
                    NutsResUtils.getResId(this, "nuts_empty", "id"), NutsLoginChooseFragment.newInstance()).commit();
        } else if(SDKManager.getInstance().getCurrentPage() == NutsConstant.Page_Bind_Email) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(
                    NutsResUtils.getResId(this, "nuts_empty", "id"), NutsUserFragment.newInstance()).commit();

        } else if(SDKManager.getInstance().getCurrentPage() == NutsConstant.Page_Guest_Bind_Nuts) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(
                    NutsResUtils.getResId(this, "nuts_empty", "id"), NutsBindEmailFragment.newInstance("NUTS_BIND_EMAIL")).commit();

        }else if(SDKManager.getInstance().getCurrentPage() == NutsConstant.Page_ForgetPsw) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(
                    NutsResUtils.getResId(this, "nuts_empty", "id"), NutsLoginFragment.newInstance()).commit();

        }else if(SDKManager.getInstance().getCurrentPage() == NutsConstant.Page_ForgetPsw) {
            finish();
        }else
            super.onBackPressed();
    }

    private void choosePages() {
        // OPEN_TYPE decides the first screen; when the extra is absent nothing is committed and
        // the container stays empty.
        String options = getIntent().getStringExtra("OPEN_TYPE");
        if (options != null) {
            FragmentTransaction fragmentTransaction  = getSupportFragmentManager().beginTransaction();
            int resId = NutsResUtils.getResId(this, "nuts_empty", "id");
            // Strings are compared with equals, so a value like "LOGIN" that matches no case falls
            // to the default and opens the chooser.
            switch (options) {
                case "NUTS_BIND_NUTS":
                    fragmentTransaction.replace(resId, NutsBindNutsFragment.newInstance("NUTS_BIND_NUTS"));
                    break;
                case "NUTS_BIND_EMAIL":
                    fragmentTransaction.replace(resId, NutsBindEmailFragment.newInstance("NUTS_BIND_EMAIL"));
                    break;
                case "NUTS_USER_CENTER":
                    fragmentTransaction.replace(resId, NutsUserFragment.newInstance());
                    break;
                default:
                    fragmentTransaction.replace(resId, NutsLoginChooseFragment.newInstance());
                    break;
            }
            // A single commit applies whichever replace the switch chose.
            fragmentTransaction.commit();
        }
    }
}
