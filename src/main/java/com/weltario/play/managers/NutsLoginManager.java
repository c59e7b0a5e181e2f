/*
 * Starts Facebook and guest sign-ins. Each facebookLogin overload launches NutsFacebookActivity
 * and installs a new FbLoginListener in the shared fbloginListener field, replacing any earlier
 * one. The NutsLoginCallback overload turns the Facebook user into an SDK login via
 * SDKManager.sdkLoginThirdAccount. The ResultCallBack overload only returns the Facebook user ID,
 * which FacebookManager.bindFB uses for binding. visitorLogin skips Facebook and logs in with an
 * installation ID.
 */
package com.weltario.play.managers;

import android.app.Activity;

import com.weltario.play.activity.NutsFacebookActivity;
import com.weltario.play.callback.FbLoginListener;
import com.weltario.play.callback.GoogleLoginListener;
import com.weltario.play.callback.NutsLoginCallback;
import com.weltario.play.callback.ResultCallBack;
import com.weltario.play.facebook.FacebookUser;
import com.weltario.play.utils.Installations;
import com.weltario.play.utils.NutsToast;
import com.nutspower.commonlibrary.utils.StringUtils;

public class NutsLoginManager {

    private volatile static NutsLoginManager INSTANCE;

    /**
     * Holds one listener at a time: each facebookLogin call overwrites it, so an earlier pending
     * login no longer receives results.
     */
    public FbLoginListener fbloginListener;

    /**
     * Stored and returned only through the accessors below; nothing in this class calls it.
     */
    public GoogleLoginListener googleLoginListener;

    public static NutsLoginManager getInstance() {
        if (INSTANCE == null) {
            synchronized (NutsLoginManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NutsLoginManager();
                }
            }
        }
        return INSTANCE;
    }

    public FbLoginListener getFBLoginListener() {
        return fbloginListener;
    }

    public void setFBLoginListener(FbLoginListener loginListener) {
        fbloginListener = loginListener;
    }


    public GoogleLoginListener getGoogleLoginListener() {
        return googleLoginListener;
    }

    public void setGoogleLoginListener(GoogleLoginListener loginListener) {
        this.googleLoginListener = loginListener;
    }


    public void facebookLogin(final Activity activity, final NutsLoginCallback loginCallback) {
        // A null activity or callback returns without launching anything and without calling back.
        if (activity == null || loginCallback == null) {
            return;
        }

        AppManager.startActivity(NutsFacebookActivity.class);

        setFBLoginListener(new FbLoginListener() {
            @Override
            public void onSuccess(FacebookUser fbUser) {
                TrackManager.pushLog(activity, 13, fbUser.getId());

                // The Facebook ID and name become the third-party account with source facebook.
                // loginCallback is passed on to sdkLoginThirdAccount.
                SDKManager.getInstance().sdkLoginThirdAccount(activity, fbUser.getId(), fbUser.getName(), "facebook", loginCallback);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                TrackManager.pushLog(activity, 14, errorMsg);
                SDKManager.getInstance().hideProgress();
                // The toast appears only for a non-empty message, but the callback gets the
                // failure either way.
                if (errorMsg != null && !errorMsg.isEmpty())
                    NutsToast.getInstance().ToastShow(errorMsg, 3);

                loginCallback.onFail(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                TrackManager.pushLog(activity, 15, "");
                SDKManager.getInstance().hideProgress();
                loginCallback.onCancel();
            }
        });
    }


    public void facebookLogin(Activity activity, final ResultCallBack resultCallBack) {

        if (activity == null || resultCallBack == null) {
            return;
        }

        AppManager.startActivity(NutsFacebookActivity.class);

        setFBLoginListener(new FbLoginListener() {
            @Override
            public void onSuccess(FacebookUser fbUser) {

                if (StringUtils.isEmpty(fbUser.getId())) {
                    return;
                }

                // Only the ID is handed back and no SDK login is made, so bindFB can link it to
                // the account that is already signed in.
                resultCallBack.onSuccess(fbUser.getId());
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                resultCallBack.onFail(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                resultCallBack.onCancel();
            }
        });
    }


    public void visitorLogin(Activity activity, NutsLoginCallback loginCallBack) {
        // Installations.id supplies the guest identifier. It goes in as the third-party ID with
        // name guest and source android, the same source NutsGuestLogin sends.
        String guestId = Installations.id(activity);
        SDKManager.getInstance().sdkLoginThirdAccount(activity, guestId, "guest", "android", loginCallBack);
    }

}
