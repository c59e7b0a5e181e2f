/*
 * Shows the account-and-password sign-in screen inside the host activity's "nuts_empty" container
 * and sets up the activity's shared header views for it. onCreateView inflates the layout and
 * calls initView, which wires the widgets and then calls initData, so initData can assume the
 * EditText fields are already assigned. initData prefills both fields from the last saved login,
 * and a sign-in tap validates the input before handing it to SDKManager.NutsLogin. The back view
 * returns to NutsLoginChooseFragment, and the reset-password link asks for confirmation before
 * swapping in NutsForgetPswFragment.
 */
package com.weltario.play.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.weltario.play.callback.NutsDialogInfoCallback;
import com.weltario.play.managers.SDKManager;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.support.NutsSDKConfig;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsResUtils;
import com.weltario.play.utils.sputil.SPManager;
import com.weltario.play.utils.sputil.SPManagerNew;

public class NutsLoginFragment extends Fragment {

    private Button login_btn_login;
    private TextView login_tv_getpw;
    private EditText login_user_name;
    private EditText login_user_pw;

    /**
     * The arguments bundle is empty, and nothing in this class reads it back.
     */
    public static NutsLoginFragment newInstance() {
        Bundle args = new Bundle();
        final NutsLoginFragment fragment = new NutsLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout id is looked up by name at runtime through NutsResUtils. Inflating with a
        // null parent means the root view's layout_ attributes are not resolved against the
        // container.
        View view = inflater.inflate(NutsResUtils.getResId(getContext(),"nuts_fragment_login","layout"),null);
        initView(view);
        // Each time the view is built, this records the login page as current in the SDKManager
        // singleton.
        SDKManager.getInstance().setCurrentPage(NutsConstant.Page_Login);
        return view;
    }

    private void initView(View view) {
        // The logo, close, back and message views belong to the activity's layout, not to this
        // fragment's view, so they are found through getActivity(). Every fragment that uses them
        // sets their visibility again in its own initView.
        getActivity().findViewById(NutsResUtils.getResId(getContext(), "design_logo", "id")).setVisibility(View.VISIBLE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(), "design_close", "id")).setVisibility(View.GONE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(), "design_back", "id")).setVisibility(View.VISIBLE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(), "design_message", "id")).setVisibility(View.GONE);

        // The back view is shared by the activity, so this listener replaces whatever listener the
        // previously shown fragment registered on it.
        getActivity().findViewById(NutsResUtils.getResId(getContext(), "design_back", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                        .replace(NutsResUtils.getResId(getContext(),"nuts_empty","id"), NutsLoginChooseFragment.newInstance())
                        .commit();
            }
        });

        login_btn_login = view.findViewById(NutsResUtils.getResId(getContext(),"login_btn_login","id"));
        login_btn_login.setText(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_signin"));
        login_btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps that isMultiClicks reports as too close together are dropped, so
                // one burst of taps starts at most one login.
                if (NutsGameUtils.isMultiClicks()){
                    return;
                }
                login();
            }
        });

        login_tv_getpw = view.findViewById(NutsResUtils.getResId(getContext(),"login_tv_getpw","id"));
        login_tv_getpw.setText(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_ResetPassword"));

        login_tv_getpw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPsw();
            }
        });
        login_user_name = view.findViewById(NutsResUtils.getResId(this.getContext(),"login_user_name","id"));
        login_user_name.setHint(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_account_tips"));
        login_user_pw = view.findViewById(NutsResUtils.getResId(this.getContext(),"login_user_pw","id"));
        login_user_pw.setHint(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_password_tips"));
        // This is a substring test on the configured language string, so any value containing "ar"
        // right-aligns both input fields.
        if (NutsSDKConfig.getLanguage().contains("ar")) {
            login_user_name.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            login_user_pw.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
        // Must stay after the findViewById calls above, because initData writes into
        // login_user_name and login_user_pw.
        initData();
    }


    /**
     * Shows the "pwInfo" message in an info dialog, and only a confirming answer moves on to
     * NutsForgetPswFragment.
     */
    private void forgetPsw() {
        //create a dialog
        NutsGameUtils.showInfoDialog(getActivity(), NutsLangConfig.getInstance().findMessage("pwInfo"),
                NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_confirm"), new NutsDialogInfoCallback() {
            @Override
            public void onResult(boolean isYes) {
                // Any exception from the fragment transaction is printed and swallowed, so the
                // user simply stays on this screen.
                try {
                    if (isYes) {
                        // The dialog answers asynchronously, and the fragment may no longer be
                        // attached by then, so getActivity() is checked first.
                        if (getActivity() != null) {
                            getActivity()
                                    .getSupportFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                                    .replace(NutsResUtils.getResId(getContext(),"nuts_empty","id"), NutsForgetPswFragment.newInstance())
                                    .commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The text is read from the fields at tap time. Validation failures return silently here, so
     * any message to the user has to come from matchAccount or matchPw.
     */
    private void login() {
        final String name = login_user_name.getEditableText().toString();
        final String pw = login_user_pw.getEditableText().toString();

        if (!NutsGameUtils.matchAccount(name)) {
            return;
        }
        if (!NutsGameUtils.matchPw(pw)) {
            return;
        }
        // The progress indicator is shown before NutsLogin is called, and nothing in this fragment
        // hides it again.
        SDKManager.getInstance().showProgress(getActivity(), NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_signining"));
        SDKManager.getInstance().NutsLogin(getActivity(), name, pw);
    }

    private void initData(){
        if (getActivity() == null){
            return;
        }
        // The primary store is SPManager, and the password is read through its getSecret accessor.
        String lastName = SPManager.getInstance(getActivity()).getString("LastLoginUserName");
        String lastPsw = SPManager.getInstance(getActivity()).getSecret("LastLoginPsw");

        // Each field falls back to SPManagerNew separately, whether the primary value is null or
        // empty. The prefilled name and password can therefore come from different stores.
        if (lastName == null || lastName.equals("")) {
            lastName = SPManagerNew.getInstance(getActivity()).getString("key_user_name_last_login");
        }

        if (lastPsw == null || lastPsw.equals("")) {
            lastPsw = SPManagerNew.getInstance(getActivity()).getString("key_pwd_last_login");
        }
        login_user_name.setText(lastName);
        login_user_pw.setText(lastPsw);
    }
}
