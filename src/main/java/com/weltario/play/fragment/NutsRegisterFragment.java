/*
 * Shows the account sign-up screen in the activity's "nuts_empty" container and configures the
 * activity's shared header views. When the user fires an editor action on the account field, the
 * field's current text is sent to APIManager.backendAccountExist, and a message is shown only if
 * the server replies that the account exists. The confirm button validates the account, the
 * password, the repeated password and their equality, shows progress, and calls
 * APIManager.NutsSignUp. On a SUCCESS code it pushes track event 12, logs in with the same
 * credentials through SDKManager.NutsLogin, and records the registration with TrackManager. Every
 * other outcome hides the progress indicator and shows a message.
 */
package com.weltario.play.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.weltario.play.bean.SuccessBean;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.managers.APIManager;
import com.weltario.play.managers.SDKManager;
import com.weltario.play.managers.TrackManager;
import com.weltario.play.network.GsonUtils;
import com.weltario.play.support.Code;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.support.NutsSDKConfig;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsResUtils;
import com.weltario.play.utils.NutsToast;

public class NutsRegisterFragment extends Fragment {
    private EditText nuts_reg_name;
    private EditText nuts_reg_pw;
    private EditText nuts_re_pw;
    private Button nuts_reg_yes;

    /**
     * Holds the activity's shared back view, not a view from this fragment's layout.
     */
    private Button backBtn;

    public static NutsRegisterFragment newInstance() {
        Bundle args = new Bundle();
        final NutsRegisterFragment fragment = new NutsRegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(NutsResUtils.getResId(getContext(),"nuts_fragment_reg","layout"),null);
        initView(view);
        SDKManager.getInstance().setCurrentPage(NutsConstant.Page_Register);
        return view;
    }

    private void initView(View view) {
        getActivity().findViewById(NutsResUtils.getResId(getContext(), "design_logo", "id")).setVisibility(View.VISIBLE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(), "design_close", "id")).setVisibility(View.GONE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(), "design_message", "id")).setVisibility(View.GONE);

        // The generic findViewById return is assigned to a Button, so the activity's design_back
        // view must be a Button here.
        backBtn = getActivity().findViewById(NutsResUtils.getResId(getContext(), "design_back", "id"));
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to NutsLoginChooseFragment with the same slide animation the login
                // screen uses.
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                        .replace(NutsResUtils.getResId(getContext(),"nuts_empty","id"), NutsLoginChooseFragment.newInstance())
                        .commit();

            }
        });

        nuts_reg_yes = view.findViewById(NutsResUtils.getResId(getContext(),"nuts_reg_yes","id"));
        nuts_reg_yes.setText(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_confirm"));
        nuts_reg_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that isMultiClicks reports as repeats are ignored, so a burst of taps
                // cannot send more than one sign-up request.
                if (NutsGameUtils.isMultiClicks()){
                    return;
                }
                registerAccount();
            }
        });

        nuts_reg_name = view.findViewById(NutsResUtils.getResId(this.getContext(),"nuts_reg_name","id"));
        nuts_reg_name.setHint(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_account_tips"));
        // The listener runs on IME actions from the account field and returns false, so the
        // keyboard's default handling of the action still happens after the check starts.
        nuts_reg_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // The existence check is asynchronous and uses the text present when the action
                // fired. Only a STATUS_ACCOUNT_EXIST reply produces visible output. Empty bodies,
                // parse failures, other codes and network failures are all ignored.
                APIManager.getInstance().backendAccountExist(new JsonCallback() {
                    @Override
                    public void onSuccess(String jsonStr) {
                        if (jsonStr.isEmpty()) {
                            return;
                        }
                        // json2Bean may return null for a body it cannot parse, and that case is
                        // treated like an empty reply.
                        SuccessBean successBean = GsonUtils.json2Bean(jsonStr, SuccessBean.class);
                        if (successBean == null) {
                            return;
                        }
                        if (successBean.getCode() == Code.STATUS_ACCOUNT_EXIST) {
                            NutsGameUtils.showServiceInfo(successBean.getCode(), successBean.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String error) {

                    }
                }, nuts_reg_name.getEditableText().toString());
                return false;
            }
        });
        nuts_reg_pw = view.findViewById(NutsResUtils.getResId(this.getContext(),"nuts_reg_pw","id"));
        nuts_reg_pw.setHint(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_password_tips"));
        // In this layout, the repeated-password field is the view with id nuts_reg_mail.
        nuts_re_pw = view.findViewById(NutsResUtils.getResId(this.getContext(), "nuts_reg_mail","id"));
        nuts_re_pw.setHint(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_repeatpassword"));
        if (NutsSDKConfig.getLanguage().contains("ar")) {
            nuts_reg_name.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            nuts_reg_pw.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            nuts_re_pw.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * The checks run in order and stop at the first failure: the account rule (matchAccountReg,
     * not the login rule), then each password on its own, then equality. A failing format check
     * returns without its own message here.
     */
    private void registerAccount() {
        final String account = nuts_reg_name.getEditableText().toString();
        final String pw = nuts_reg_pw.getEditableText().toString();
        String repw = nuts_re_pw.getEditableText().toString();

        if (!NutsGameUtils.matchAccountReg(account)) {
            return;
        }
        if (!NutsGameUtils.matchPw(pw)) {
            return;
        }
        if (!NutsGameUtils.matchPw(repw)) {
            return;
        }
        // The mismatch toast appears only when both passwords pass matchPw. For example, "abc123"
        // and "abc124" both pass the format check but trigger the toast.
        if (!pw.equals(repw)) {
            NutsToast.getInstance().ToastShow(NutsLangConfig.getInstance().findMessage("pwsome"), 3);
            return;
        }
        // The progress indicator stays up only on the success path, where NutsLogin takes over.
        // Every other branch of the callback hides it.
        SDKManager.getInstance().showProgress(getActivity(), NutsLangConfig.getInstance().findMessage("34"));
        APIManager.getInstance().NutsSignUp(new JsonCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                // A body that does not parse into a SuccessBean just hides progress and shows no
                // message.
                SuccessBean successBean = GsonUtils.json2Bean(jsonStr, SuccessBean.class);
                if (successBean == null) {
                    SDKManager.getInstance().hideProgress();
                    return;
                }
                if (successBean.getCode() == Code.SUCCESS) {
                    // Track event 12 receives the raw response JSON. The login call comes before
                    // registerTrack, and both use the credentials captured when the tap happened.
                    TrackManager.pushLog(getActivity(), 12, jsonStr);
                    SDKManager.getInstance().NutsLogin(getActivity(), account, pw);

                    TrackManager.getInstance().registerTrack(getActivity(), account, pw);

                } else {
                    SDKManager.getInstance().hideProgress();
                    // The server's own code and message are shown for every non-success reply,
                    // including codes such as an existing account.
                    NutsGameUtils.showServiceInfo(successBean.getCode(), successBean.getMessage());
                }
            }

            @Override
            public void onFailure(int errorCode, String error) {
                SDKManager.getInstance().hideProgress();
                // The error code and text from the failure are discarded, and the user sees the
                // generic "nuts_service_err" message instead.
                NutsToast.getInstance().ToastShow(NutsLangConfig.getInstance().findMessage("nuts_service_err"), 4);
            }
        }, account, pw);
    }

}
