/*
 * Lets a user who is signed in as a guest or through Facebook attach an account name and password
 * to that login. onCreateView reads the current user from SDKManager to pick the source and id
 * sent to the server: the Facebook id, or the installation id for "android" users. It then calls
 * initView, which sets up the host activity's header and the three inputs. The confirm button runs
 * bindNutsAccount, which validates the input and sends NutsGuestBindNuts. On success the stored
 * user becomes an "account" user and the page is replaced by the email-binding fragment.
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
import com.weltario.play.utils.Installations;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsResUtils;
import com.weltario.play.utils.NutsToast;

/**
 * 游客引导登录账户页面
 */

public class NutsBindNutsFragment extends Fragment {

    /**
     * The name field, the password field and the repeat-password field, plus the confirm button,
     * all found in initView.
     */
    private EditText nuts_bind_nuts_name, nuts_bind_nuts_pw, nuts_bind_nuts_pw2;
    private Button nuts_bind_nuts_yes;
    /**
     * Stays "android", and id stays null, when the member type is neither "facebook" nor "android"
     * or when there is no user.
     */
    private String oauthSource = "android";
    private String id;


    /**
     * The given value is stored under OPEN_TYPE, and only the back button reads it.
     */
    public static NutsBindNutsFragment newInstance(String param) {
        Bundle args = new Bundle();
        args.putString("OPEN_TYPE", param);
        NutsBindNutsFragment fragment = new NutsBindNutsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(NutsResUtils.getResId(getContext(),"nuts_fragment_bind_account", "layout"), null);

        // With no current user the host activity is asked to finish, but initView still runs on
        // the inflated view below.
        if (SDKManager.getInstance().getUser() == null) {
            getActivity().finish();
        } else {
            String sdkmemberType = SDKManager.getInstance().getUser().getSdkmemberType();
            if (sdkmemberType.equals("facebook")) {
            oauthSource = "facebook";
            id = SDKManager.getInstance().getUser()
                    .getFacebookId();
            }else if(sdkmemberType.equals("android")){
                oauthSource ="android";
                id = Installations.id(getContext());
            }
        }
        initView(view);

        SDKManager.getInstance().setCurrentPage(NutsConstant.Page_Guest_Bind_Nuts);
        return view;
    }

    private void initView(View view) {

        // These header views belong to the host activity, not to this fragment's layout, so the
        // fragment must already be attached to an activity that has these ids.
        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_logo", "id")).setVisibility(View.GONE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_close", "id")).setVisibility(View.GONE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_back", "id")).setVisibility(View.VISIBLE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_message", "id")).setVisibility(View.VISIBLE);
        ((TextView) getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_message", "id"))).setText(
                NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_usercenter"));

        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_back", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only navigates when the page was opened as "NUTS_USER_CENTER" or
                // "NUTS_BIND_NUTS". Any other open type, or missing arguments, makes the tap do
                // nothing.
                if (getArguments()!=null){
                    String openType = getArguments().getString("OPEN_TYPE");
                    if (openType.equals("NUTS_USER_CENTER") || openType.equals("NUTS_BIND_NUTS")){
                        getActivity().getSupportFragmentManager().beginTransaction().replace(NutsResUtils.getResId(getContext(),"nuts_empty", "id"),
                                NutsUserFragment.newInstance()).commit();
                    }
                }
            }
        });

        // The repeat-password field is the view with id "nuts_bind_pw"; the first password field
        // is "nuts_bind_nuts_pw".
        nuts_bind_nuts_pw2 = view.findViewById(NutsResUtils.getResId(getContext(),"nuts_bind_pw", "id"));
        nuts_bind_nuts_pw2.setHint(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_repeatpassword"));
        nuts_bind_nuts_name = view.findViewById(NutsResUtils.getResId(getContext(),"nuts_bind_nuts_name", "id"));
        nuts_bind_nuts_name.setHint(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_account_tips"));
        nuts_bind_nuts_pw = view.findViewById(NutsResUtils.getResId(getContext(),"nuts_bind_nuts_pw", "id"));
        nuts_bind_nuts_pw.setHint(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_password_tips"));

        nuts_bind_nuts_yes = view.findViewById(NutsResUtils.getResId(getContext(),"nuts_bind_nuts_yes", "id"));
        nuts_bind_nuts_yes.setText(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_confirm"));
        nuts_bind_nuts_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindNutsAccount();
            }
        });
        //阿语 hint 右对齐
        if(NutsSDKConfig.getLanguage().contains("ar")){
            // The check is a substring test on the configured language, so "ar" or "ar-SA" both
            // right-align the text and hints of all three inputs.
            nuts_bind_nuts_name.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            nuts_bind_nuts_pw.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            nuts_bind_nuts_pw2.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
    }

    private void bindNutsAccount() {
        final String name = nuts_bind_nuts_name.getEditableText().toString();
        String pw = nuts_bind_nuts_pw.getEditableText().toString();
        String pw2 = nuts_bind_nuts_pw2.getEditableText().toString();

        // The name passes the account rule, password and repeat the password rule, and then the
        // two passwords must match before any request is sent.
        if (!NutsGameUtils.matchAccount(name)){
            return;
        }
        if (!NutsGameUtils.matchPw(pw)){
            return;
        }
        if (!NutsGameUtils.matchPw(pw2)){
            return;
        }
        // The two entries are compared exactly, so a trailing space in one of them makes them
        // differ.
        if (!pw.equals(pw2)) {
            NutsToast.getInstance().ToastShow(NutsLangConfig.getInstance().findMessage("pwsome"), 3);
            return;
        }
        // Every callback path below hides this progress dialog first, whether the request
        // succeeds, fails or returns an unparseable body.
        SDKManager.getInstance().showProgress(getActivity(), NutsLangConfig.getInstance().findMessage("50"));
        // Arguments go in the order id, password, name, source, which are the values resolved in
        // onCreateView plus the entered text.
        APIManager.getInstance().NutsGuestBindNuts(new JsonCallback() {
            @Override
            public void onSuccess(String json) {
                SDKManager.getInstance().hideProgress();
                SuccessBean bean = GsonUtils.json2Bean(json, SuccessBean.class);

                // An unparseable response ends here silently; the progress dialog is already
                // hidden.
                if (bean == null) {
                    return;
                }
                // On success the entered name is written into the shared user and the type becomes
                // "account" before saving. Then the page moves on to email binding.
                if (bean.getCode() == Code.SUCCESS) {
                    NutsToast.getInstance().ToastShow(NutsLangConfig.getInstance().findMessage("bindSucess"), 2);
                    User user = SDKManager.getInstance().getUser();
                    user.setUserName(name);
                    user.setSdkmemberType("account");
                    SDKManager.getInstance().setUser(user);
                    skipToBindEmailPage();

                } else if (bean.getCode() == Code.STATUS_ACCOUNT_BOUND) {
                    // When the account is already bound, the server message is shown and the type
                    // is switched to "account", but the user name is left unchanged. The activity
                    // then closes instead of moving on to the email page.
                    NutsGameUtils.showServiceInfo(bean.getCode(),bean.getMessage());
                    User user = SDKManager.getInstance().getUser();
                    user.setSdkmemberType("account");
                    SDKManager.getInstance().setUser(user);

                    if (getActivity()!=null){
                        getActivity().finish();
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
        }, id, pw, name,oauthSource);
        
    }

    /**
     * This is called from an asynchronous callback, so the fragment may have been detached
     * meanwhile. The null check prevents the transaction in that case.
     */
    private void skipToBindEmailPage() {
        if (getActivity() == null) {
            return;
        }
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(NutsResUtils.getResId(getContext(),"nuts_empty", "id"), NutsBindEmailFragment.newInstance("NUTS_BIND_EMAIL")).commit();

    }
}
