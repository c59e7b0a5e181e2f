/*
 * Shows the user-center screen, with buttons for binding an email address and a Facebook account.
 * In the activity's shared header it shows only the close view, which finishes the activity.
 * Button visibility comes first from the locally stored User and then from an asynchronous
 * NutsGameSDK.isBindFacebook result, which also sets the isBind flag. The Facebook handler reads
 * that flag at tap time. bindEmail picks the next fragment by the user's member type, and either
 * fragment receives "NUTS_USER_CENTER" as its argument.
 */
package com.weltario.play.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.weltario.play.bean.User;
import com.weltario.play.callback.BindFBCallback;
import com.weltario.play.callback.NutsDialogInfoCallback;
import com.weltario.play.callback.ResultCallBack;
import com.weltario.play.managers.FacebookManager;
import com.weltario.play.managers.SDKManager;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsResUtils;

public class NutsUserFragment extends Fragment {

    /**
     * Stays false until the isBindFacebook callback succeeds. It is only ever set from that
     * callback.
     */
    private boolean isBind;
    private Button bind_facebook;
    private Button bind_email;


    public static Fragment newInstance() {
        Bundle args = new Bundle();
        final NutsUserFragment fragment = new NutsUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Unlike the rest of this class, this uses getActivity() as the context for the resource
        // lookup.
        View view = inflater.inflate(NutsResUtils.getResId(getActivity(),"nuts_fragment_user","layout"),null);
        initView(view);
        SDKManager.getInstance().setCurrentPage(NutsConstant.Page_UserCenter);
        return view;
    }

    private void initView(View view) {
        getActivity().findViewById(NutsResUtils.getResId(getContext(), "design_close", "id")).setVisibility(View.VISIBLE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(), "design_back", "id")).setVisibility(View.GONE);
        getActivity().findViewById(NutsResUtils.getResId(getContext(), "design_message", "id")).setVisibility(View.GONE);
        ((TextView) getActivity().findViewById(NutsResUtils.getResId(getContext(), "design_message", "id")))
                .setText(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_usercenter"));

        getActivity().findViewById(NutsResUtils.getResId(getContext(), "design_close", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().finish();
            }
        });

        bind_email = view.findViewById(NutsResUtils.getResId(getContext(), "bin_email", "id"));
        bind_facebook = view.findViewById(NutsResUtils.getResId(getContext(), "bind_facebook", "id"));
        bind_email.setText(NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_bindemail"));
        bind_facebook.setText(NutsLangConfig.getInstance().findMessage("46"));

        // The Facebook button starts INVISIBLE, so it keeps its space in the layout until the
        // server answer decides whether it shows. It becomes GONE right away for users whose
        // member type is "facebook".
        bind_facebook.setVisibility(View.INVISIBLE);
        // This assumes SDKManager already holds a User with a non-null member type when the user
        // center opens.
        if (SDKManager.getInstance().getUser().getSdkmemberType().equals("facebook")) {
            bind_facebook.setVisibility(View.GONE);
        }
        if (SDKManager.getInstance().getUser().isBindEmail()) {
            bind_email.setVisibility(View.GONE);
        }

        NutsGameSDK.isBindFacebook(getActivity(), new BindFBCallback() {
            @Override
            public void onSuccess(boolean result) {
                isBind = result;
                // This result overrides the visibility set above, including the GONE set for
                // "facebook" users. A true result hides the button, and false shows it.
                bind_facebook.setVisibility(isBind ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFail(int code, String error) {

            }
        });
        bind_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindEmail();
            }
        });

        bind_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindFacebook();
            }
        });
    }

    private void bindFacebook() {
        // When the server already reports a binding, only the local User's member type changes to
        // "facebook" and no request is made.
        if (isBind) {
            User user = SDKManager.getInstance().getUser();
            user.setSdkmemberType("facebook");
            SDKManager.getInstance().setUser(user);
            bind_facebook.setVisibility(View.GONE);
        } else {
            bindFB();
        }
    }

    private void bindFB() {
        FacebookManager.getInstance().bindFB(getActivity(), new ResultCallBack() {
            @Override
            public void onSuccess(String jsonStr) {
                // Success only hides the button. isBind and the stored User are not updated here.
                bind_facebook.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(int errorCode, String error) {

            }
        });
    }

    private void bindEmail() {
        // Users whose member type is "android" see a confirmation dialog first and then go to
        // NutsBindNutsFragment. All other member types go straight to NutsBindEmailFragment.
        if (SDKManager.getInstance().getUser().getSdkmemberType().equals("android")) {
            NutsGameUtils.showInfoDialog(getActivity(), NutsLangConfig.getInstance().findMessage("30"),
                    NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_confirm"), new NutsDialogInfoCallback() {
                @Override
                public void onResult(boolean isYes) {
                    if (isYes) {
                        // The dialog answers asynchronously, so the fragment may have been
                        // detached by the time it does, and getActivity() is checked before use.
                        if (getActivity() != null) {
                            getActivity()
                                    .getSupportFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                                    .replace(NutsResUtils.getResId(getContext(),"nuts_empty","id"), NutsBindNutsFragment.newInstance("NUTS_USER_CENTER"))//中间content指的是你要再哪个容纳器中做页面的切换,如framelayout,这个组件的id,传入新的fragment
                                    .commit();
                        }
                    }
                }
            });
        } else {
            if (getActivity() != null) {
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                        .replace(NutsResUtils.getResId(getContext(), "nuts_empty", "id"), NutsBindEmailFragment.newInstance("NUTS_USER_CENTER"))//中间content指的是你要再哪个容纳器中做页面的切换,如framelayout,这个组件的id,传入新的fragment
                        .commit();
            }
        }
    }
}
