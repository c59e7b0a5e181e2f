/*
 * Runs one Facebook flow per launch and then closes itself. onCreate reads the launching intent's
 * extras and picks either a login or a link share. Both flows register their FacebookCallback on
 * the single callbackManager before they open any Facebook UI. onActivityResult hands every result
 * to that manager, and the manager then calls the matching callback. Every success, cancel or
 * error callback ends with finish(), and the login path waits for the profile reply before it
 * finishes.
 */
package com.weltario.play.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.weltario.play.callback.FbLoginListener;
import com.weltario.play.callback.ShareResultCallBack;
import com.weltario.play.facebook.FacebookUser;
import com.weltario.play.facebook.UserRequest;
import com.weltario.play.managers.NutsLoginManager;
import com.weltario.play.managers.SDKManager;
import com.weltario.play.support.Code;
import com.weltario.play.support.NutsConstant;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Facebook login, handed to NutsLoginManager's FbLoginListener; with OPEN_TYPE "share_url" it
 * shares the link instead and reports to SDKManager's ShareResultCallBack.
 */
public class NutsFacebookActivity extends BaseActivity {

    /**
     * Created with the field, so it exists before onCreate registers either flow's callback on it.
     * Each launch has its own manager.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same constant is the open-type value and the key of the URL extra. Any other
        // OPEN_TYPE, including a missing one (null), falls through to login.
        if (NutsConstant.SHARE_URL.equals(getIntent().getStringExtra(NutsConstant.OPEN_TYPE))) {
            shareUrl(getIntent().getStringExtra(NutsConstant.SHARE_URL));
        } else {
            login();
        }
    }

    private void login() {
        final FbLoginListener listener = NutsLoginManager.getInstance().getFBLoginListener();
        // Must be registered before logInWithReadPermissions at 85, or the result that comes back
        // through onActivityResult would reach no callback.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful login is followed by a profile request through UserRequest.
                // finish() waits for its reply, so the listener gets exactly one call for the
                // login.
                UserRequest.makeUserRequest(response -> {
                    JSONObject profile = response.getJSONObject();
                    // A reply without a JSON body counts as a failure. String.valueOf turns a null
                    // error into the text "null".
                    if (profile == null) {
                        listener.onFailure(Code.Error, String.valueOf(response.getError()));
                    } else {
                        // optString gives "" for a missing key, so id or name may be empty but are
                        // never null.
                        listener.onSuccess(new FacebookUser(profile.optString("id"), profile.optString("name")));
                    }
                    finish();
                });
            }

            @Override
            public void onCancel() {
                listener.onCancel();
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onFailure(Code.Error, error.getMessage());
                finish();
            }
        });
        // Asks only for public_profile, which is the scope needed for the id and name read at 67.
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
    }

    private void shareUrl(String url) {
        final ShareResultCallBack callBack = SDKManager.getInstance().getShareResultCallBack();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callBack.onSuccess();
                finish();
            }

            @Override
            public void onCancel() {
                callBack.onCancel();
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                callBack.onFailure(Code.Error, error.getMessage());
                finish();
            }
        });
        // The share callback is registered at 91, before the dialog opens, for the same reason as
        // in login.
        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both Facebook dialogs return here. Without this forwarding no callback above would run,
        // and the activity would stay open.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
