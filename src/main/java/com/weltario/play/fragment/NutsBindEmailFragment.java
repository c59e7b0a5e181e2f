/*
 * Shows the bind-email page inside the SDK host activity: the user enters an address, asks for a
 * verification code, then submits it to link the address to the account identified by the user's
 * ticket. getEmailCode and bindEmail each show progress, call APIManager with a JsonCallback, hide
 * progress, parse the reply into SuccessBean and report to SDKManager's bind result callback when
 * one is set. A successful code request starts a 60-second countdown on the get-code button,
 * driven by handler and runnable, which share recLen; onDestroyView cancels it. The ticket is read
 * in onCreateView, which must run before either request.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weltario.play.activity.NutsLoginActivity;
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
import com.nutspower.commonlibrary.utils.StringUtils;

public class NutsBindEmailFragment extends Fragment {


    private EditText nuts_bind_name;
    private EditText nuts_bind_pw;
    private Button nuts_bind_get, nuts_bind_yes;
    private String ticket;

    /**
     * OPEN_TYPE is read back in initView and compared with NUTS_USER_CENTER and NUTS_BIND_EMAIL to
     * decide the back button's visibility.
     */
    public static NutsBindEmailFragment newInstance(String openType) {
        Bundle args = new Bundle();
        args.putString("OPEN_TYPE", openType);
        NutsBindEmailFragment fragment = new NutsBindEmailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(NutsResUtils.getResId(getContext(),"nuts_fragment_bind_email","layout"),null);
        User user = SDKManager.getInstance().getUser();
        // The ticket is captured once here and sent with both requests, so a later change of user
        // in SDKManager is not seen by this page.
        ticket = user.getTicket();
        initView(view);
        SDKManager.getInstance().setCurrentPage(NutsConstant.Page_Bind_Email);
        return view;
    }

    private void initView(View view) {
        // The header views belong to the host activity rather than this fragment's layout, so they
        // are found through getActivity: logo and close are hidden, back and the title are shown.
        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_logo","id")).setVisibility(View.GONE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_close","id")).setVisibility(View.GONE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_back","id")).setVisibility(View.VISIBLE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_message","id")).setVisibility(View.VISIBLE);
        TextView title = getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_message","id"));
        title.setText(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_usercenter"));
        Button btn = getActivity().findViewById(NutsResUtils.getResId(getContext(),"design_back","id"));
        if (getArguments()!=null){
            String openType = getArguments().getString("OPEN_TYPE");
            if(openType.equals("NUTS_USER_CENTER")){
                btn.setVisibility(View.VISIBLE);
            }else if(openType.equals("NUTS_BIND_EMAIL")){
                btn.setVisibility(View.VISIBLE);
            }
        }

        // Back replaces the nuts_empty container with a new NutsUserFragment using slide
        // animations; the getActivity check skips a click that arrives after the fragment is
        // detached.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity()!=null){
                    getActivity().getSupportFragmentManager().beginTransaction().
                            setCustomAnimations(android.R.anim.slide_in_left,
                                    android.R.anim.slide_out_right).
                            replace(NutsResUtils.getResId(getContext(),"nuts_empty","id"),
                                    NutsUserFragment.newInstance()).commit();
                }
            }
        });
        nuts_bind_name = view.findViewById(NutsResUtils.getResId(getContext(), "nuts_bind_name", "id"));
        nuts_bind_name.setHint(NutsLangConfig.getInstance().findMessage("nuts_email"));
        nuts_bind_pw = view.findViewById(NutsResUtils.getResId(getContext(), "nuts_bind_pw", "id"));
        // Hints and labels come from NutsLangConfig by key, so the text shown follows that
        // config's language.
        nuts_bind_pw.setHint(NutsLangConfig.getInstance().findMessage("44"));
        nuts_bind_get = view.findViewById(NutsResUtils.getResId(getContext(), "nuts_bind_get", "id"));
        nuts_bind_get.setText(NutsLangConfig.getInstance().findMessage("26"));
        nuts_bind_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEmailCode();
            }
        });
        nuts_bind_yes = view.findViewById(NutsResUtils.getResId(getContext(), "nuts_bind_yes", "id"));
        nuts_bind_yes.setText(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_confirm"));
        nuts_bind_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindEmail();
            }
        });

        // Any language string containing "ar" aligns both inputs to the end edge, vertically
        // centred, for right-to-left reading.
        String language=NutsSDKConfig.getLanguage();
        if (language.contains("ar")) {
            nuts_bind_name.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            nuts_bind_pw.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
    }

    private void bindEmail() {
        // Rapid repeat taps are dropped before any input is read.
        if (NutsGameUtils.isMultiClicks()) {
            return;
        }
        final String email = nuts_bind_name.getEditableText().toString();
        String code = nuts_bind_pw.getEditableText().toString();
        // Only the code is validated here, and a rejected one returns with no request; the email
        // is sent as typed and was checked by matchEmail only if it was used to request the code.
        if (!NutsGameUtils.matchCode(code)) {
            return;
        }
        SDKManager.getInstance().showProgress(getActivity(), NutsLangConfig.getInstance().findMessage("25"));
        APIManager.getInstance().NutsBindEmail(new JsonCallback() {
            @Override
            public void onSuccess(String result) {
                SDKManager.getInstance().hideProgress();
                // An empty body, or one Gson cannot map to SuccessBean, returns without telling
                // the bind callback anything.
                if (result.isEmpty())
                    return;
                SuccessBean successBean = GsonUtils.json2Bean(result, SuccessBean.class);
                if ( successBean==null )
                    return;
                // On Code.SUCCESS the cached user gets the address, a toast confirms, the bind
                // callback succeeds, and the activity closes only when it is NutsLoginActivity, so
                // other hosts stay open.
                if (successBean.getCode() == Code.SUCCESS) {
                    User user = SDKManager.getInstance().getUser();
                    user.setBindEmail(email);
                    SDKManager.getInstance().setUser(user);
                    NutsToast.getInstance().ToastShow(NutsLangConfig.getInstance().findMessage("bindSucess"), 1);
                    if (SDKManager.getInstance().getBindResultCallBack()!=null){
                        SDKManager.getInstance().getBindResultCallBack().onSuccess();
                    }
                    if (getActivity()!=null && getActivity() instanceof NutsLoginActivity){
                        getActivity().finish();
                    }
                }else{
                    // Any other code shows the server's message and passes that code and message
                    // to onFail.
                    NutsGameUtils.showServiceInfo(successBean.getCode(), successBean.getMessage());
                    if (SDKManager.getInstance().getBindResultCallBack()!=null){
                        SDKManager.getInstance().getBindResultCallBack().onFail(successBean.getCode(),successBean.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A transport failure shows nothing here; it only hides progress and forwards code
                // and message to the callback.
                SDKManager.getInstance().hideProgress();
                if (SDKManager.getInstance().getBindResultCallBack()!=null){
                    SDKManager.getInstance().getBindResultCallBack().onFail(code,msg);
                }
            }
        }, ticket, email, code);

    }
    /**
     * Seconds left in the resend countdown; runnable puts it back to 60 on reaching zero, so a
     * later request starts a full count.
     */
    private int recLen = 60;
    /**
     * Bound to the looper of the thread that constructs the fragment; runnable changes the button,
     * so that thread must be the UI thread.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The decrement comes first: the first tick, one second after the code is sent, shows
            // "59s", and the 60th tick, about 60 s in, sees 0, re-enables the button, restores its
            // label and stops rescheduling.
            recLen--;
            if ( recLen==0 ){
                nuts_bind_get.setClickable(true);
                nuts_bind_get.setText(NutsLangConfig.getInstance().findMessage("26"));
                recLen = 60;
            }else{
                nuts_bind_get.setText(recLen+"s");
                // Each non-final tick reposts itself one second later, so a countdown keeps at
                // most one pending run.
                handler.postDelayed(this,1000);
            }

        }
    };
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the page ends its countdown, which would otherwise keep updating a dead button.
        handler.removeCallbacks(runnable);
    }

    private void getEmailCode() {
        final String email = nuts_bind_name.getEditableText().toString();
        // An address rejected by matchEmail stops here with no request and no progress shown.
        if (!NutsGameUtils.matchEmail(email)) {
            return;
        }
        SDKManager.getInstance().showProgress(getActivity(), NutsLangConfig.getInstance().findMessage("21"));
        APIManager.getInstance().NutsBindEmailCode(new JsonCallback() {
            @Override
            public void onSuccess(String result) {
                SDKManager.getInstance().hideProgress();
                if (StringUtils.isEmpty(result))
                    return;
                SuccessBean successBean = GsonUtils.json2Bean(result, SuccessBean.class);
                if ( successBean==null )
                    return;
                // Success schedules the first countdown tick one second out and disables the
                // button so no new code can be requested until the count ends.
                if (successBean.getCode() == Code.SUCCESS) {
                    NutsToast.getInstance().ToastShow(NutsLangConfig.getInstance().findMessage("22"), 2);
                    handler.postDelayed(runnable,1000);
                    nuts_bind_get.setClickable(false);
                }else if(successBean.getCode() == Code.STATUS_ACCOUNT_BOUND){//email already bound
                    // This case is handled like a finished bind: the user is flagged as bound, the
                    // callback succeeds and a NutsLoginActivity host is closed.
                    NutsGameUtils.showServiceInfo(successBean.getCode(), successBean.getMessage());
                    User user = SDKManager.getInstance().getUser();
                    user.setBindEmail(true);
                    SDKManager.getInstance().setUser(user);
                    if (SDKManager.getInstance().getBindResultCallBack()!=null){
                        SDKManager.getInstance().getBindResultCallBack().onSuccess();
                    }
                    if (getActivity()!=null && getActivity() instanceof NutsLoginActivity){
                        getActivity().finish();
                    }
                }else {
                    // Other codes report failure and re-enable the button without starting the
                    // countdown.
                    if (SDKManager.getInstance().getBindResultCallBack()!=null){
                        SDKManager.getInstance().getBindResultCallBack().onFail(successBean.getCode(),successBean.getMessage());
                    }
                    NutsGameUtils.showServiceInfo(successBean.getCode(), successBean.getMessage());
                    nuts_bind_get.setClickable(true);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                SDKManager.getInstance().hideProgress();
                // Re-enabling here keeps the button usable after a network failure, since no
                // countdown was started.
                nuts_bind_get.setClickable(true);
                if (SDKManager.getInstance().getBindResultCallBack()!=null){
                    SDKManager.getInstance().getBindResultCallBack().onFail(code,msg);
                }
            }
        }, ticket, email);
    }
}
