/*
 * Resets a forgotten password with a code sent for an account. getVerifyCode asks the server to
 * send the code; on success it disables the "get" button and starts a 60-second countdown, driven
 * by the runnable posted on the handler. resetPsw validates the account, code and new password and
 * calls backendResetPasswordByCode. On success it writes the new name, password, user id and
 * ticket into the shared SDKManager user and goes back to the login fragment. onDestroyView
 * removes any pending countdown tick.
 */
package com.weltario.play.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.weltario.play.bean.LoginBean;
import com.weltario.play.bean.SuccessBean;
import com.weltario.play.bean.User;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.managers.APIManager;
import com.weltario.play.managers.SDKManager;
import com.weltario.play.network.GsonUtils;
import com.weltario.play.support.Code;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.support.NutsSDKConfig;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsResUtils;
import com.weltario.play.utils.NutsToast;

/**
 * 忘记密码页面
 */

public class NutsForgetPswFragment extends Fragment {

    /**
     * The account, code and new-password inputs, plus the button that requests a code and shows
     * the countdown.
     */
    private EditText nuts_forget_name, nuts_forget_code, nuts_forget_pw;
    private Button nuts_forget_get;

    /**
     * Seconds left before a new code can be requested. It is reset to 60 when it reaches 0, so the
     * next countdown starts full again.
     */
    private int recLen = 60;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so the countdown
     * runs on that thread and can update the button there.
     */
    Handler handler = new Handler();


    public static NutsForgetPswFragment newInstance() {
        Bundle args = new Bundle();
        NutsForgetPswFragment fragment = new NutsForgetPswFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(NutsResUtils.getResId(getContext(),"nuts_fragment_forget", "layout"), null);
        initView(view);
        SDKManager.getInstance().setCurrentPage(NutsConstant.Page_ForgetPsw);
        return view;
    }

    private void initView(View view) {
        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_logo", "id")).setVisibility(View.VISIBLE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_close", "id")).setVisibility(View.GONE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_back", "id")).setVisibility(View.VISIBLE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_message", "id")).setVisibility(View.GONE);

        // Back returns to the login fragment, sliding in from the left, provided the fragment is
        // still attached.
        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_back", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                            .replace(NutsResUtils.getResId(getContext(),"nuts_empty", "id"), NutsLoginFragment.newInstance()).commit();
                }
            }
        });
        Button button = view.findViewById(NutsResUtils.getResId(getContext(),"nuts_forget_yes", "id"));
        button.setText(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_confirm"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPsw();
            }
        });

        nuts_forget_get = view.findViewById(NutsResUtils.getResId(getContext(),"nuts_forget_get", "id"));
        // The same label is restored by the runnable when the countdown ends.
        nuts_forget_get.setText(NutsLangConfig.getInstance().findMessage("26"));
        nuts_forget_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });

        nuts_forget_name = view.findViewById(NutsResUtils.getResId(getContext(),"nuts_forget_name", "id"));
        nuts_forget_name.setHint(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_account_tips"));
        nuts_forget_code = view.findViewById(NutsResUtils.getResId(getContext(),"nuts_forget_code", "id"));
        nuts_forget_code.setHint(NutsLangConfig.getInstance().findMessage("44"));
        nuts_forget_pw = view.findViewById(NutsResUtils.getResId(getContext(),"nuts_forget_pw", "id"));
        nuts_forget_pw.setHint(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_password_tips"));
        //阿语 hint 右对齐
        if(NutsSDKConfig.getLanguage().contains("ar")){
            nuts_forget_name.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            nuts_forget_pw.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            nuts_forget_code.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
    }

    private void resetPsw() {
        final String account = nuts_forget_name.getEditableText().toString();
        String code = nuts_forget_code.getEditableText().toString();
        final String psw = nuts_forget_pw.getEditableText().toString();

        // All three checks must pass before the progress dialog is shown and the request is sent;
        // the account is checked first.
        if (!NutsGameUtils.matchAccount(account)){
            return;
        }
        if (!NutsGameUtils.matchCode(code)){
            return;
        }
        if (!NutsGameUtils.matchPw(psw)){
            return;
        }

        SDKManager.getInstance().showProgress(getActivity(), NutsLangConfig.getInstance().findMessage("25"));
        APIManager.getInstance().backendResetPasswordByCode(new JsonCallback() {
            @Override
            public void onSuccess(String json) {
                // The response is parsed before the dialog is hidden, but both happen before the
                // null check, so the dialog never stays open.
                LoginBean bean = GsonUtils.json2Bean(json, LoginBean.class);
                SDKManager.getInstance().hideProgress();
                if (bean == null) {
                    return;
                }
                // On success the shared user is overwritten with the entered account and password
                // and with the id and ticket from the response. The numeric user id is turned into
                // a string by concatenating it with "".
                if (bean.getCode() == Code.SUCCESS) {
                    User user = SDKManager.getInstance().getUser();
                    user.setUserName(account);
                    user.setUserPsw(psw);
                    user.setUserId(bean.getData().getUserid() + "");
                    user.setTicket(bean.getData().getTicket());
                    SDKManager.getInstance().setUser(user);
                    NutsToast.getInstance().ToastShow(NutsLangConfig.getInstance().findMessage("pwInfomessage"), 1);
                    // The user may have left the page while the request ran; the guard skips
                    // navigation but keeps the saved user.
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                                .replace(NutsResUtils.getResId(getContext(),"nuts_empty", "id"), NutsLoginFragment.newInstance()).commit();
                    }
                } else {
                    NutsGameUtils.showServiceInfo(bean.getCode(),bean.getMessage());
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                SDKManager.getInstance().hideProgress();
                NutsToast.getInstance().ToastShow(NutsLangConfig.getInstance().findMessage("nuts_service_err"), 4);
            }
        }, account, code, psw);

    }

    /**
     * Only the account is validated here; the code and password fields are ignored until resetPsw.
     */
    private void getVerifyCode() {
        String account = nuts_forget_name.getEditableText().toString();

        if (!NutsGameUtils.matchAccount(account)){
            return;
        }

        SDKManager.getInstance().showProgress(getActivity(), NutsLangConfig.getInstance().findMessage("21"));
        APIManager.getInstance().backendResetPasswordEmailSend(new JsonCallback() {
            @Override
            public void onSuccess(String json) {
                SDKManager.getInstance().hideProgress();
                SuccessBean bean = GsonUtils.json2Bean(json, SuccessBean.class);

                if (bean == null) {
                    return;
                }
                if (bean.getCode() == Code.SUCCESS) {
                    NutsToast.getInstance().ToastShow(NutsLangConfig.getInstance().findMessage("22"), 2);
                    // The first tick runs one second later, so the label reads "59s" after 1 s and
                    // the initial "26" text remains until then. Clicks are blocked for the whole
                    // countdown.
                    handler.postDelayed(runnable, 1000);
                    nuts_forget_get.setClickable(false);
                } else {
                    nuts_forget_get.setClickable(true);
                    NutsGameUtils.showServiceInfo(bean.getCode(),bean.getMessage());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                SDKManager.getInstance().hideProgress();
                // A network failure re-enables the button so the user can ask again immediately;
                // no countdown is started.
                NutsToast.getInstance().ToastShow(NutsLangConfig.getInstance().findMessage("24"), 2);
                nuts_forget_get.setClickable(true);
            }
        }, account);

    }


    /**
     * Each tick decrements recLen and reposts itself after 1000 ms. Starting at 60, ticks show
     * "59s" down to "1s", and the 60th tick, about 60 s in, restores the label, re-enables the
     * button and resets recLen.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            recLen--;
            if (recLen == 0) {
                nuts_forget_get.setClickable(true);
                nuts_forget_get.setText(NutsLangConfig.getInstance().findMessage("26"));
                recLen = 60;
            } else {
                nuts_forget_get.setText(recLen + "s");
                handler.postDelayed(this, 1000);
            }

        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the page ends its countdown, which would otherwise keep updating a dead button.
        handler.removeCallbacks(runnable);
    }
}
