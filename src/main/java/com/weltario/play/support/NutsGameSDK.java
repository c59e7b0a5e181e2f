/*
 * Static entry points a game calls to run the SDK: initialization, login and account switching,
 * logout, one-time purchases and subscriptions, SKU price queries, Facebook and email binding, and
 * photo or URL sharing. Each public method checks its arguments, then reads init and login state
 * from the shared SDKManager singleton before handing the work to a manager (SDKManager,
 * GooglePayManager, FacebookManager, APIManager, AiHelpManager) or opening NutsLoginActivity with
 * an OPEN_TYPE extra. SDKInitialize must succeed before most calls; startNutsLogin and
 * SDKAutoLogin run it themselves and go on to login from its success callback. Results come back
 * through the caller's callback, and login and bind callbacks are stored on SDKManager before the
 * flow that completes them starts.
 */
package com.weltario.play.support;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.login.LoginManager;
import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.bean.GuestUserBean;
import com.weltario.play.bean.InitParameters;
import com.weltario.play.bean.User;
import com.weltario.play.callback.BindFBCallback;
import com.weltario.play.callback.BindResultCallBack;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.callback.LogOutCallback;
import com.weltario.play.callback.NutsDialogInfoCallback;
import com.weltario.play.callback.NutsGetSkuDetailsCallback;
import com.weltario.play.callback.NutsInitCallback;
import com.weltario.play.callback.NutsLoginCallback;
import com.weltario.play.callback.NutsPayCallback;
import com.weltario.play.callback.ResultCallBack;
import com.weltario.play.callback.ShareResultCallBack;
import com.weltario.play.managers.APIManager;
import com.weltario.play.managers.AiHelpManager;
import com.weltario.play.managers.FacebookManager;
import com.weltario.play.managers.GooglePayManager;
import com.weltario.play.managers.SDKManager;
import com.weltario.play.managers.TrackManager;
import com.weltario.play.network.GsonUtils;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsToast;
import com.nutspower.commonlibrary.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xutils.x;

/**
 * Has no fields; every method is static, and all shared state lives in SDKManager, NutsSDKConfig,
 * NutsConstant and the other manager singletons.
 */
public class NutsGameSDK {

    /**
     * SDK初始化
     *
     * @param activity 上下文
     * @param bean     初始化参数
     * @param callback 回调
     */
    public static void SDKInitialize(final Activity activity, InitParameters bean, final NutsInitCallback callback) {
        // Any missing argument returns without calling the callback, so the caller gets no result
        // at all.
        if (activity == null || bean == null || callback == null) {
            return;
        }

        // Parameters and activity are stored first so later calls can reuse them; startNutsLogin
        // reads them back through getInitParameter when it has to start init itself.
        SDKManager.getInstance().setInitParameter(bean);
        SDKManager.getInstance().setActivity(activity);

        // 初始化xUtils框架
        x.Ext.init(activity.getApplication());
        // xUtils debug output follows the same isDebug flag as the init parameters.
        x.Ext.setDebug(bean.isDebug());
        // Language is stored before initSDK runs; NutsSDKConfig.getLanguage returns en_us if this
        // value is null.
        NutsSDKConfig.setLanguage(bean.getLanguage());

        NutsGameUtils.getKeyHash(activity);

        // SDKManager reports init success or failure through the given callback.
        SDKManager.getInstance().initSDK(activity, callback);
    }

    /**
     * SDK登录，调用该方法，SDK会自动判断是否自动登录
     * <p>
     * 不仅获取token，有可能显示登录界面
     *
     * @param activity 上下文
     * @param callback 回调
     */
    public static void startNutsLogin(final Activity activity, final NutsLoginCallback callback) {
        // Missing activity or callback returns silently, with no failure reported.
        if (activity == null || callback == null) {
            return;
        }

        // Stored before any branch, so SDKManager holds the callback whichever path finishes the
        // login: init first, the login activity, or auto login.
        SDKManager.getInstance().setLoginCallback(callback);
        // When init has not completed, this call starts initialization first and logs in once it
        // succeeds; an init failure reaches the login callback.
        if (!SDKManager.getInstance().isInitStatus()) {
            SDKInitialize(activity, SDKManager.getInstance().getInitParameter(), new NutsInitCallback() {
                @Override
                public void onSuccess() {
                    // Re-enters this method to take the login path now that init has finished.
                    startNutsLogin(activity, callback);
                }

                @Override
                public void onFailure(int status, String message) {
                    //初始化错误，无法登录
                    callback.onFail(status, message);
                }
            });
            return;
        }

        // A tracking log is sent before the login path is chosen.
        TrackManager.pushLog(activity, 0, "");
        // A missing user or empty ticket means there is no cached session; the login activity
        // opens with the same NUTS_SWITCH_ACCOUNT type that switchAccount uses.
        if (SDKManager.getInstance().getUser() == null || StringUtils.isEmpty(SDKManager.getInstance().getUser().getTicket())) {
            //表示没有之前的登录状态 跳转到登录界面
            showLoginActivity(activity, "NUTS_SWITCH_ACCOUNT");
            return;
        }

        //表示已经缓存了登录的状态，直接跳过登录界面，自动登录

        User user = SDKManager.getInstance().getUser();
        //显示相关的loading界面
        showProgressMessage(activity, user.getSdkmemberType());

        // The cached user goes to SDKManager, which finishes the login and reports to callback.
        SDKManager.getInstance().handleLoginAutoLogin(activity, user, callback);
    }

    /**
     * 显示Loading进度条
     *
     * @param activity   上下文
     * @param memberType 登陆方式
     */
    private static void showProgressMessage(Activity activity, String memberType) {
        // memberType picks the loading text: android gives the guest login string plus an
        // ellipsis, facebook its own string, google and account share one string, and any other
        // value leaves message empty, which showProgress still receives.
        if (activity == null || memberType == null) {
            return;
        }

        String message = "";
        if (memberType.equalsIgnoreCase("android")) {
            message = NutsLangConfig.getInstance().findMessage("guestlogin") + "...";
        } else if (memberType.equalsIgnoreCase("facebook")) {
            message = NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_signining_fb");
        } else if (memberType.equalsIgnoreCase("google")) {
            message = NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_signining");
        } else if (memberType.equalsIgnoreCase("account")) {
            message = NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_signining");
        }
        SDKManager.getInstance().showProgress(activity, message);
    }

    /**
     * SDK自动登录，调用该方法，SDK会自动进行初始化
     * <p>
     * 同样的，这里也有可能弹出登录界面
     *
     * @param activity   上下文
     * @param initBean   初始化参数
     * @param callback   回调
     */
    public static void SDKAutoLogin(final Activity activity, InitParameters initBean, final NutsLoginCallback callback) {
        // Unlike startNutsLogin, a missing activity or init bean is reported through the callback;
        // only a null callback returns silently.
        if (callback == null) {
            return;
        }

        if (activity == null || initBean == null) {
            callback.onFail(Code.Error, "参数缺失");
            return;
        }

        // Always runs init again, even when already initialized, then goes on to startNutsLogin
        // from the success callback.
        SDKInitialize(activity, initBean, new NutsInitCallback() {
            @Override
            public void onSuccess() {
                startNutsLogin(activity, callback);
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onFail(status, message);
            }
        });
    }

    /**
     * 切换账号
     *
     * @param activity 上下文
     * @param callback 回调
     */
    public static void switchAccount(Activity activity, NutsLoginCallback callback) {
        if (callback == null) {
            return;
        }

        // Requires a finished init; unlike startNutsLogin, this method does not start init itself.
        if (!SDKManager.getInstance().isInitStatus()) {
            callback.onFail(Code.Error, "请先初始化SDK");
            return;
        }

        SDKManager.getInstance().setLoginCallback(callback);

        // Global switch flag is set before logout and before the login activity opens, so any code
        // reading it during that flow sees the switch.
        NutsConstant.switchAccount = true;

        // The current user is backed up and cleared before the login screen is shown.
        handleLogout();
        showLoginActivity(activity, "NUTS_SWITCH_ACCOUNT");
    }

    /**
     * 显示相关的登录界面
     *
     * @param activity 上下文
     * @param type     类型
     */
    private static void showLoginActivity(Activity activity, String type) {
        // OPEN_TYPE selects what NutsLoginActivity shows; the values sent here are
        // NUTS_SWITCH_ACCOUNT, NUTS_USER_CENTER, NUTS_BIND_NUTS and NUTS_BIND_EMAIL, all with
        // request code 0.
        Intent i = new Intent(activity, NutsLoginActivity.class);
        i.putExtra("OPEN_TYPE", type);
        activity.startActivityForResult(i, 0);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 登出Nuts账号
     *
     * @param activity 上下文
     * @param callback 回调
     */
    public static synchronized void NutsLogOut(final Activity activity, LogOutCallback callback) {
        // Synchronized on the class, so concurrent logouts run one after another; the callback
        // gets true once handleLogout returns.
        if (activity == null || callback == null) {
            return;
        }

        handleLogout();
        callback.onResult(true);
    }

    /**
     * Shared by NutsLogOut and switchAccount. The user is backed up before being replaced with a
     * new User object rather than null, then the Facebook session, login flag and AIHelp user info
     * are cleared.
     */
    private static void handleLogout() {
        //先将数据备份
        SDKManager.getInstance().backupUser();

        User user = new User();
        SDKManager.getInstance().setUser(user);
        //清除Facebook的登录状态
        LoginManager.getInstance().logOut();
        //设置当前的登录状态
        SDKManager.getInstance().setLogin(false);
        //重置用户信息
        AiHelpManager.getInstance().resetUserInfo();
    }

    /**
     * 语言更新
     *
     * @param language 语言
     */
    public static void updateLang(String language) {
        // Stores the SDK language and also passes AIHelp the mapped code that
        // getAIHelpLanguageAlia returns for it.
        NutsSDKConfig.setLanguage(language);
        AiHelpManager.getInstance().updateSDKLanguage(NutsGameUtils.getAIHelpLanguageAlia(language));
    }

    /**
     * 打开用户中心
     *
     * @param activity 上下文
     */
    public static void showUserCenter(Activity activity) {
        // Failures here are only printed to standard output, because this method takes no
        // callback.
        if (!SDKManager.getInstance().isInitStatus()) {
            System.out.println("请先初始化SDK");
            return;
        }

        if (SDKManager.getInstance().isLogin()) {
            showLoginActivity(activity, "NUTS_USER_CENTER");
        } else {
            System.out.println("请先登录");
        }
    }

    /**
     * 进行支付
     *
     * @param activity  上下文
     * @param productId 商品名
     * @param orderNo   订单号
     * @param extraData 额外信息
     * @param callback  回调
     */
    public static void startNutsPay(Activity activity, final String productId, String orderNo, String extraData, NutsPayCallback callback) {
        // isMultiClicks drops repeated taps; a dropped call returns without calling the callback.
        if (NutsGameUtils.isMultiClicks()) {
            System.out.println("频繁操作取消点击");
            return;
        }

        if (callback == null) {
            System.out.println("参数不全");
            return;
        }

        if (!SDKManager.getInstance().isInitStatus()) {
            // Payment failures take three arguments, and the middle one is left empty for these
            // local checks.
            callback.onFail(Code.Error, "", "请先初始化SDK");
            return;
        }

        if (!SDKManager.getInstance().isLogin()) {
            callback.onFail(Code.Error, "", "请先登录");
            return;
        }

        // 统一显示loading
        SDKManager.getInstance().showProgress(activity, NutsLangConfig.getInstance().findMessage("42"));

        // inapp marks a one-time product; startSubscription sends the same order with subs.
        GooglePayManager.getInstance().makeOrder(activity, orderNo, productId, extraData, "inapp", callback);
    }

    /**
     * 查询商品信息
     *
     * @param activity 上下文
     * @param skuList  商品ID
     * @param callback 回调
     */
    public static void querySkuLocalPrice(Activity activity, final ArrayList<String> skuList, NutsGetSkuDetailsCallback callback) {
        // Same guards as startNutsPay except that no login is needed; an empty or null list fails
        // through the callback.
        if (NutsGameUtils.isMultiClicks()) {
            System.out.println("频繁操作取消点击");
            return;
        }

        if (callback == null) {
            System.out.println("callback is null");
            return;
        }

        if (!SDKManager.getInstance().isInitStatus()) {
            callback.onFail(Code.Error, "请先初始化SDK");
            return;
        }

        if (skuList == null || skuList.size() == 0) {
            callback.onFail(Code.Error, "skuList is null or skuList.size() == 0");
            return;
        }

        // This overload fixes the product type to inapp; the next overload takes the type from the
        // caller.
        GooglePayManager.getInstance().querySkuDetails(activity, skuList, "inapp", callback);
    }

    /**
     * 查询商品信息
     *
     * @param activity 上下文
     * @param skuList  商品ID
     * @param skuType  商品类型 订阅商品或者消耗品等
     * @param callback 回调
     */
    public static void querySkuLocalPrice(Activity activity, final ArrayList<String> skuList, String skuType, NutsGetSkuDetailsCallback callback) {
        if (NutsGameUtils.isMultiClicks()) {
            System.out.println("频繁操作取消点击");
            return;
        }

        if (callback == null) {
            System.out.println("callback is null");
            return;
        }

        if (!SDKManager.getInstance().isInitStatus()) {
            callback.onFail(Code.Error, "请先初始化SDK");
            return;
        }

        if (skuList == null || skuList.size() == 0) {
            callback.onFail(Code.Error, "skuList is null or skuList.size() == 0");
            return;
        }

        // skuType is passed on as given, without checks.
        GooglePayManager.getInstance().querySkuDetails(activity, skuList, skuType, callback);
    }

    /**
     * 订阅商品
     *
     * @param activity  上下文
     * @param productId 商品ID
     * @param orderNo   订单号
     * @param extraData 额外信息
     * @param callback  回调
     */
    public static void startSubscription(Activity activity, String productId, String orderNo, String extraData, NutsPayCallback callback) {
        // Same steps as startNutsPay; only the subs product type at the end differs.
        if (NutsGameUtils.isMultiClicks()) {
            System.out.println("频繁操作取消点击");
            return;
        }

        if (callback == null) {
            System.out.println("callback is null");
            return;
        }

        if (!SDKManager.getInstance().isInitStatus()) {
            callback.onFail(Code.Error, "", "请先初始化SDK");
            return;
        }

        if (!SDKManager.getInstance().isLogin()) {
            callback.onFail(Code.Error, "", "请先登录");
            return;
        }

        // 统一显示loading
        SDKManager.getInstance().showProgress(activity, NutsLangConfig.getInstance().findMessage("42"));

        GooglePayManager.getInstance().makeOrder(activity, orderNo, productId, extraData, "subs", callback);
    }

    /**
     * 判断Facebook是否绑定
     *
     * @param activity 上下文
     * @param callback 回调
     */
    public static void isBindFacebook(Activity activity, BindFBCallback callback) {
        if (activity == null || callback == null) {
            return;
        }

        if (!SDKManager.getInstance().isInitStatus()) {
            callback.onFail(Code.Error, "请先初始化SDK");
            return;
        }

        User user = SDKManager.getInstance().getUser();

        if (user == null || user.getTicket().isEmpty()) {
            //Cannot obtain token
            return;
        }

        // A user who logged in with Facebook counts as bound without asking the server.
        if (user.getSdkmemberType().equals("facebook")) {
            callback.onSuccess(true);
            return;
        }

        String ticket = user.getTicket();
        if (ticket == null) {
            return;
        }

        // Otherwise the server is asked, with the ticket, which OAuth source is linked to the
        // account.
        APIManager.getInstance().getOauthInfo(new JsonCallback() {

            @Override
            public void onSuccess(String data) {
                if (data == null) {
                    callback.onFail(Code.Error, NutsLangConfig.getInstance().findMessage("nuts_service_err"));
                    return;
                }

                // Null data and JSON that fails to parse are both reported as the localized
                // service error.
                GuestUserBean oauthBean = GsonUtils.json2Bean(data, GuestUserBean.class);
                if (oauthBean == null) {
                    callback.onFail(Code.Error, NutsLangConfig.getInstance().findMessage("nuts_service_err"));
                    return;
                }
                // Only Code.SUCCESS reads the OAuth source; bound is true just when it equals
                // facebook, ignoring case. Any other code passes the server's code and message to
                // onFail.
                switch (oauthBean.getCode()) {
                    case Code.SUCCESS: {
                        String oauthSource = oauthBean.getData().getOauthSource();
                        if (oauthSource != null && oauthSource.equalsIgnoreCase("facebook")) {
                            callback.onSuccess(true);
                        } else {
                            callback.onSuccess(false);
                        }
                        break;
                    }
                    default: {
                        callback.onFail(oauthBean.getCode(), oauthBean.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                callback.onFail(status, msg);
            }
        }, ticket);
    }

    /**
     * 绑定邮箱地址
     *
     * @param activity 上下文
     * @param callBack 回调
     */
    public static void bindEmail(final Activity activity, BindResultCallBack callBack) {
        if (activity == null || callBack == null) {
            return;
        }

        // The callback is stored before the init and login checks, so it replaces the old one even
        // when this call fails at once.
        SDKManager.getInstance().setBindResultCallBack(callBack);

        if (!SDKManager.getInstance().isInitStatus()) {
            callBack.onFail(Code.Error, "请先初始化SDK");
            return;
        }

        if (!SDKManager.getInstance().isLogin()) {
            callBack.onFail(Code.Error, "请先登录");
            return;
        }

        User user = SDKManager.getInstance().getUser();

        if (user == null) {
            return;
        }

        // Guest users, member type android, first see a confirm dialog and only on yes get the
        // NUTS_BIND_NUTS screen; others go straight to NUTS_BIND_EMAIL. Saying no calls nothing on
        // callBack.
        if (user.getSdkmemberType() != null && user.getSdkmemberType().equalsIgnoreCase("android")) {
            NutsGameUtils.showInfoDialog(activity, NutsLangConfig.getInstance().findMessage("30"), NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_confirm"), new NutsDialogInfoCallback() {
                @Override
                public void onResult(boolean isYes) {
                    if (isYes) {
                        showLoginActivity(activity, "NUTS_BIND_NUTS");
                    }
                }
            });
        } else {
            showLoginActivity(activity, "NUTS_BIND_EMAIL");
        }
    }

    /**
     * 绑定Facebook
     *
     * @param activity 上下文
     * @param callback 回调
     */
    public static void bindFacebook(final Activity activity, final BindResultCallBack callback) {
        if (activity == null || callback == null) {
            return;
        }

        // Stored before the checks, as in bindEmail.
        SDKManager.getInstance().setBindResultCallBack(callback);

        if (!SDKManager.getInstance().isInitStatus()) {
            callback.onFail(Code.Error, "请先初始化SDK");
            return;
        }

        if (!SDKManager.getInstance().isLogin()) {
            callback.onFail(Code.Error, "请先登录");
            return;
        }

        String sdkType = SDKManager.getInstance().getUser().getSdkmemberType();

        // A Facebook user gets a toast and the method returns without calling the callback.
        if (sdkType.equals("facebook")) {
            NutsToast.getInstance().ToastShow("You are already a facebook user.",
                    3);
            return;
        }

        // isBindFacebook picks the path: an account already bound shows a toast and reports
        // success, otherwise FacebookManager runs the bind and its success, failure and cancel are
        // passed on to callback.
        isBindFacebook(activity, new BindFBCallback() {
            @Override
            public void onSuccess(boolean isBind) {
                if (isBind) {
                    NutsToast.getInstance().ToastShow(
                            NutsLangConfig.getInstance().findMessage("bindFacebookSucess"),
                            3);
                    callback.onSuccess();
                } else {
                    FacebookManager.getInstance().bindFB(activity, new ResultCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            callback.onSuccess();
                        }

                        @Override
                        public void onFail(int status, String msg) {
                            callback.onFail(status, msg);
                        }

                        @Override
                        public void onCancel() {
                            callback.onCancel();
                        }
                    });
                }
            }

            @Override
            public void onFail(int status, String msg) {
                callback.onFail(status, msg);
            }
        });

    }

    /**
     * 分享照片
     *
     * @param activity 上下文
     * @param uri      图片路径
     */
    public static void sharePhoto(Activity activity, Uri uri) {

        // Errors are logged through NutsLogger, which prints only while its debug flag is on.
        if (activity == null) {
            NutsLogger.e("sharePhoto", "activity == null");
            return;
        }
        if (uri == null) {
            NutsLogger.e("sharePhoto", "uri == null");
            return;
        }

        NutsLogger.e("sharePhoto", uri.toString());
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser's result reaches the activity's onActivityResult with
        // SHARE_PHOTO_REQUEST_CODE.
        activity.startActivityForResult(Intent.createChooser(sharingIntent, "SHARE VIA"), NutsConstant.SHARE_PHOTO_REQUEST_CODE);
    }

    /**
     * 分享照片
     *
     * @param activity 上下文
     * @param path     图片路径
     */
    public static void sharePhoto(Activity activity, String path) {

        if (activity == null) {
            NutsLogger.e("sharePhoto", "activity == null");
            return;
        }

        if (path == null) {
            NutsLogger.e("sharePhoto", "path == null");
            return;
        }

        FileInputStream fis = null;
        try {
            // The file is decoded into a Bitmap and inserted into the media store, so a content
            // Uri exists to put in the share intent.
            fis = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null));
            NutsLogger.e("sharePhoto", "path---" + path);

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivityForResult(Intent.createChooser(sharingIntent, "SHARE VIA"), NutsConstant.SHARE_PHOTO_REQUEST_CODE);
            // Any exception, such as a missing file, is printed and no chooser opens; the finally
            // block closes the stream on both paths.
            return;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static void facebookShareUrl(Activity activity, String urlString, ShareResultCallBack callBack) {
        // An empty URL or a missing argument returns without calling the callback.
        if (activity == null || StringUtils.isEmpty(urlString) || callBack == null) {
            return;
        }

        FacebookManager.getInstance().facebookShareUrl(activity, urlString, callBack);
    }


    public static void onResume(Activity activity) {
        // Passes the activity's resume on to SDKManager.
        SDKManager.getInstance().onResume(activity);
    }

    public static void aihelpShow() {
        AiHelpManager.getInstance().show();
    }

    public static void systemSharePhoto(Activity context, String shareImagePathProvide, String filePath) {
        try {
            if (context == null) {
                Log.e("systemSharePhoto", "activity == null");
                return;
            }
            if (filePath == null || filePath.isEmpty()) {
                Log.e("systemSharePhoto", "filePath == null||filePath.isEmpty()");
                return;
            }
            // shareImagePathProvide is the FileProvider authority; if it does not match a provider
            // set up for the file's location, getUriForFile throws and the exception is only
            // printed.
            Uri fileUri = FileProvider.getUriForFile(context, shareImagePathProvide, new File(filePath));

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // Uses startActivity, so unlike sharePhoto no result comes back to the activity.
            context.startActivity(Intent.createChooser(shareIntent, "Share Via"));
        } catch (Exception e) {
            System.out.println(">>>>>>Share exception:" + e.toString());
        }
    }
}
