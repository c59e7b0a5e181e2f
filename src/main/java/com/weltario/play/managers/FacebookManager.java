/*
 * Links a Facebook identity to the signed-in SDK account and starts Facebook URL sharing. bindFB
 * shows progress, gets a Facebook user ID through NutsLoginManager's ResultCallBack login, then
 * sends it with the current user's ticket to APIManager.NutsBindFacebook. The server's reply code
 * decides whether the cached User is marked as Facebook, which toast is shown, and whether
 * resultCallBack gets success or failure. facebookShareUrl stores the share callback on SDKManager
 * and then launches NutsFacebookActivity with the URL.
 */
package com.weltario.play.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.weltario.play.activity.NutsFacebookActivity;
import com.weltario.play.bean.SuccessBean;
import com.weltario.play.bean.User;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.callback.ResultCallBack;
import com.weltario.play.callback.ShareResultCallBack;
import com.weltario.play.network.GsonUtils;
import com.weltario.play.support.Code;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.support.NutsLogger;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsToast;
import com.nutspower.commonlibrary.utils.StringUtils;

public class FacebookManager {

    private static FacebookManager INSTANCE;

    public static FacebookManager getInstance() {
        if (INSTANCE == null) {
            synchronized (FacebookManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FacebookManager();
                }
            }
        }
        return INSTANCE;
    }

    public void bindFB(final Activity context, final ResultCallBack resultCallBack) {
        // The progress indicator is hidden again in both network reply handlers and in the login
        // failure and cancel handlers.
        SDKManager.getInstance().showProgress(context, "");
        NutsLoginManager.getInstance().facebookLogin(context, new ResultCallBack() {
            @Override
            public void onSuccess(String userId) {
                NutsLogger.d("fb:" + userId);
                if (StringUtils.isEmpty(userId)) {
                    return;
                }
                APIManager.getInstance().NutsBindFacebook(new JsonCallback() {
                    @Override
                    public void onSuccess(String data) {
                        SDKManager.getInstance().hideProgress();
                        // An empty reply and one that Gson cannot parse both end as Code.Error
                        // with the localized nuts_service_err text.
                        if (StringUtils.isEmpty(data)) {
                            resultCallBack.onFail(Code.Error, NutsLangConfig.getInstance().findMessage("nuts_service_err"));
                            return;
                        }
                        TrackManager.pushLog(context, 19, data);
                        SuccessBean successBean = GsonUtils.json2Bean(data, SuccessBean.class);
                        if (successBean == null) {
                            resultCallBack.onFail(Code.Error, NutsLangConfig.getInstance().findMessage("nuts_service_err"));
                            return;
                        }
                        // SUCCESS and STATUS_ACCOUNT_BOUND both change the stored user to member
                        // type facebook and report success; they differ only in the toast text.
                        if (successBean.getCode() == Code.SUCCESS) {
                            // getUser must not be null here. The same User is modified and then
                            // handed back through setUser.
                            User user = SDKManager.getInstance().getUser();
                            user.setSdkmemberType("facebook");
                            SDKManager.getInstance().setUser(user);
                            NutsToast.getInstance().ToastShow(NutsLangConfig.getInstance().findMessage("bindFacebookSucess"), 2);
                            resultCallBack.onSuccess("");
                        } else if (successBean.getCode() == Code.STATUS_ACCOUNT_BOUND) {//-8 視為綁定成功
                            User user = SDKManager.getInstance().getUser();
                            user.setSdkmemberType("facebook");
                            SDKManager.getInstance().setUser(user);
                            NutsToast.getInstance().ToastShow(NutsLangConfig.getInstance().findMessage("51"), 3);
                            resultCallBack.onSuccess("");

                        } else if (successBean.getCode() == Code.STATUS_THIRD_ACCOUNT_USED) {//-29 綁定失敗，fb已經被其他Nuts帳號綁定
                            NutsToast.getInstance().ToastShow(NutsLangConfig.getInstance().findMessage("nuts_fb_bound"), 3);
                            resultCallBack.onFail(successBean.getCode(), successBean.getMessage());
                        } else {
                            // Any other server code is shown to the player and passed on unchanged
                            // to the caller.
                            NutsGameUtils.showServiceInfo(successBean.getCode(), successBean.getMessage());
                            resultCallBack.onFail(successBean.getCode(), successBean.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, String errormsg) {
                        SDKManager.getInstance().hideProgress();
                        // Transport failures are shown and forwarded with their own code and
                        // message.
                        NutsGameUtils.showServiceInfo(code, errormsg);
                        resultCallBack.onFail(code, errormsg);
                    }
                }, userId, SDKManager.getInstance().getUser().getTicket(), "facebook");
            }

            @Override
            public void onFail(int code, String msg) {
                SDKManager.getInstance().hideProgress();

                NutsGameUtils.showServiceInfo(code, msg);

                resultCallBack.onFail(code, msg);
            }

            @Override
            public void onCancel() {
                SDKManager.getInstance().hideProgress();

                resultCallBack.onCancel();
            }
        });
    }

    public void facebookShareUrl(Context context, String url, ShareResultCallBack shareResultCallBack) {

        // With no callback or an empty URL, nothing is stored and no activity starts.
        if (shareResultCallBack == null || StringUtils.isEmpty(url)) {
            return;
        }

        // The callback goes to SDKManager before the launch, because the Intent carries only
        // share_url and OPEN_TYPE.
        SDKManager.getInstance().setShareResultCallBack(shareResultCallBack);
        Intent intent = new Intent(context, NutsFacebookActivity.class);
        intent.putExtra("share_url", url);
        intent.putExtra("OPEN_TYPE", "share_url");
        context.startActivity(intent);

    }
}
