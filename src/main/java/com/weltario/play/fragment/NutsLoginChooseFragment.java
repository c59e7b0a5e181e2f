/*
 * Offers the ways to sign in: guest, account login, registration and Facebook. onCreateView calls
 * initView, which sets the host header, marks the last-used login method through handleLastLogin
 * and wires the buttons, and then initData logs the page view. Guest and Facebook taps start
 * logins through SDKManager and NutsLoginManager behind a repeated-click guard, while login and
 * register swap in their own fragments. handleLastLogin takes the last login type from a
 * Base64-decoded file, falling back to the "Last_Login_Type" preference.
 */
package com.weltario.play.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.weltario.play.managers.NutsLoginManager;
import com.weltario.play.managers.SDKManager;
import com.weltario.play.managers.TrackManager;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.support.NutsSDKConfig;
import com.weltario.play.utils.FileUtils;
import com.weltario.play.utils.Installations;
import com.weltario.play.utils.NutsBase64;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsResUtils;
import com.weltario.play.utils.sputil.SPManager;

/**
 * 登录方式选择页面
 */

public class NutsLoginChooseFragment extends Fragment {

    /**
     * nutsBtn is assigned twice in initView: first the sign-in button, then the sign-up button.
     * Afterwards it references the sign-up button only.
     */
    private Button guestBtn, nutsBtn;
    /**
     * Markers next to the guest button (top) and the Facebook button (bottom); handleLastLogin
     * shows at most one of them.
     */
    private View lastLoginGuest, lastLoginFB;
    private TextView lastLoginTxtTop, lastLoginTxtBottom;


    public static Fragment newInstance() {
        Bundle args = new Bundle();
        NutsLoginChooseFragment fragment = new NutsLoginChooseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(NutsResUtils.getResId(getContext(),"nuts_fragment_login_choose", "layout"), null);
        initView(view);
        SDKManager.getInstance().setCurrentPage(NutsConstant.Page_Login_Choose);
        // Each interaction on this page pushes its own code through TrackManager.pushLog: 6 here
        // on creation, 7 for guest, 8 for sign-in, 9 for sign-up and 10 for Facebook.
        initData();

        return view;
    }

    private void initData() {
        TrackManager.pushLog(getActivity(), 6, "");
    }

    private void initView(View view) {
        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_back", "id")).setVisibility(View.GONE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_message", "id")).setVisibility(View.GONE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_logo", "id")).setVisibility(View.VISIBLE);
        // The close button appears only while NutsConstant.switchAccount is set.
        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_close", "id")).setVisibility(NutsConstant.switchAccount ? View.VISIBLE : View.GONE);

        lastLoginGuest = view.findViewById(NutsResUtils.getResId(getContext(),"last_login_top", "id"));
        lastLoginFB = view.findViewById(NutsResUtils.getResId(getContext(),"last_login_bottom", "id"));
        lastLoginTxtTop = view.findViewById(NutsResUtils.getResId(getContext(),"last_login_txt_top", "id"));
        lastLoginTxtBottom = view.findViewById(NutsResUtils.getResId(getContext(),"last_login_txt_bottom", "id"));
        // This must run after the four marker views above are found, because it changes their
        // visibility and text.
        handleLastLogin();

        guestBtn = view.findViewById(NutsResUtils.getResId(getContext(),"login_btn_guest", "id"));
        guestBtn.setText(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_touristsignin"));
        guestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When NutsGameUtils.isMultiClicks reports a repeated tap, the tap is dropped
                // before anything is logged.
                if (NutsGameUtils.isMultiClicks()) {
                    return;
                }
                TrackManager.pushLog(getActivity(), 7, "");
                // The guest login uses the installation id, the same id the bind page sends for
                // "android" users.
                SDKManager.getInstance().guestLogin(getActivity(), Installations.id(getActivity()));
            }
        });

        nutsBtn = view.findViewById(NutsResUtils.getResId(getContext(),"login_btn_login", "id"));
        nutsBtn.setText(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_signin"));
        nutsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackManager.pushLog(getActivity(), 8, "");
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                            .replace(NutsResUtils.getResId(getContext(),"nuts_empty", "id"), NutsLoginFragment.newInstance()).commit();
                }
            }
        });
        nutsBtn = view.findViewById(NutsResUtils.getResId(getContext(),"login_btn_reg", "id"));
        nutsBtn.setText(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_signup"));
        nutsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackManager.pushLog(getActivity(), 9, "");
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                            .replace(NutsResUtils.getResId(getContext(),"nuts_empty", "id"), NutsRegisterFragment.newInstance()).commit();
                }
            }
        });

        TextView facebookBtn = view.findViewById(NutsResUtils.getResId(getContext(),"login_btn_facebook", "id"));
        // Only visibility depends on the config; the listener is attached either way.
        if (!NutsSDKConfig.isIsShowFacebookLogin()){
            facebookBtn.setVisibility(View.GONE);
        }
        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NutsGameUtils.isMultiClicks()) {
                    return;
                }
                TrackManager.pushLog(getActivity(), 10, "");
                // The progress dialog is shown with an empty message; nothing in this class hides
                // it, so that is left to the login flow.
                SDKManager.getInstance().showProgress(getActivity(), "");
                NutsLoginManager.getInstance().facebookLogin(getActivity(), SDKManager.getInstance().getLoginCallback());
            }
        });

    }

    /**
     * Without a context there is nothing to read, so the markers keep their layout defaults.
     */
    private void handleLastLogin() {
        if (getContext() == null){
            return;
        }
        String info = FileUtils.readFile(getActivity());
        String type = NutsBase64.decode(info);
        // An empty decoded file falls back to the stored preference; a null or empty preference
        // leaves the markers untouched.
        if (type.isEmpty()){
            type = SPManager.getInstance(getActivity()).getString("Last_Login_Type", "");
            if (type == null || type.isEmpty()){
                return;
            }
        }
        // "android" shows the guest marker and "facebook" the Facebook marker. The other marker
        // becomes INVISIBLE, so it keeps its layout space, and any other type changes nothing.
        if (type.equals("android")){
            Log.e("lastLogin", "guest");
            lastLoginGuest.setVisibility(View.VISIBLE);
            lastLoginFB.setVisibility(View.INVISIBLE);
            lastLoginTxtTop.setText(NutsLangConfig.getInstance().findMessage("lastLogin"));
        }else if (type.equals("facebook")){
            Log.e("lastLogin", "fb");
            lastLoginFB.setVisibility(View.VISIBLE);
            lastLoginGuest.setVisibility(View.INVISIBLE);
            lastLoginTxtBottom.setText(NutsLangConfig.getInstance().findMessage("lastLogin"));
        }

    }
}
