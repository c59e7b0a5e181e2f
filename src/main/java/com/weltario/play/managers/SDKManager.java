/*
 * Keeps the SDK's shared state in one lazily created instance: the current activity, init and
 * login flags, callbacks and a single progress dialog. initSDK calls the init API, copies the
 * token and login-button flags into NutsSDKConfig, reports to the init callback and then requests
 * permissions. Guest, account and third-party logins each call their own API and, on success, end
 * in handleLogin; guest login first fetches account details through requestUserInfo. handleLogin
 * stores a User through SPManager, records tracking, calls the login callback and, a second later,
 * hides the dialog and closes a NutsLoginActivity. Stored values use the activity given to
 * setActivity as their context.
 */
package com.weltario.play.managers;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.bean.GuestUserBean;
import com.weltario.play.bean.InitParameters;
import com.weltario.play.bean.LoginBean;
import com.weltario.play.bean.SDKInit;
import com.weltario.play.bean.User;
import com.weltario.play.callback.BindResultCallBack;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.callback.NutsInitCallback;
import com.weltario.play.callback.NutsLoginCallback;
import com.weltario.play.callback.ShareResultCallBack;
import com.weltario.play.fragment.AskPermissionAgainDialog;
import com.weltario.play.fragment.AskPermissionThirdDialog;
import com.weltario.play.network.GsonUtils;
import com.weltario.play.support.Code;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.support.NutsLogger;
import com.weltario.play.support.NutsSDKConfig;
import com.weltario.play.utils.FileUtils;
import com.weltario.play.utils.NutsProgrssDialog;
import com.weltario.play.utils.NutsBase64;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsToast;
import com.weltario.play.utils.sputil.SPManager;
import com.nutspower.commonlibrary.utils.LogUtils;
import com.nutspower.commonlibrary.utils.StringUtils;

public class SDKManager {

    private static String TAG = "SDKManager";

    /**
     * volatile makes other threads see a fully constructed instance after the unsynchronized null
     * check in getInstance.
     */
    private static volatile SDKManager INSTANCE = null;

    private Activity activity;
    /**
     * Both flags live only in memory, start false and are not restored when the process restarts;
     * only the User is persisted.
     */
    private boolean initStatus = false;
    private boolean isLogin = false;

    private InitParameters initParameter;
    private NutsLoginCallback loginCallback;

    private BindResultCallBack bindResultCallBack;
    private ShareResultCallBack shareResultCallBack;

    /**
     * Shared by both showProgress overloads and hideProgress, so at most one dialog exists. Its
     * message is fixed when it is created and stays until hideProgress clears the field.
     */
    private NutsProgrssDialog progressDialog;


    private int currentPage = 0;

    /**
     * Kept as a field because the delayed Runnable in handleLoginAutoLogin reads it later. A
     * second auto-login inside that delay overwrites it, so both toasts show the newer text.
     */
    private String autoLoginMessage = "";

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public BindResultCallBack getBindResultCallBack() {
        return bindResultCallBack;
    }

    public void setBindResultCallBack(BindResultCallBack bindResultCallBack) {
        this.bindResultCallBack = bindResultCallBack;
    }

    public ShareResultCallBack getShareResultCallBack() {
        return shareResultCallBack;
    }

    public void setShareResultCallBack(ShareResultCallBack shareResultCallBack) {
        this.shareResultCallBack = shareResultCallBack;
    }

    public NutsLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(NutsLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public InitParameters getInitParameter() {
        return initParameter;
    }

    public void setInitParameter(InitParameters nutsSDKInitParameters) {
        this.initParameter = nutsSDKInitParameters;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Double-checked locking: the fast path skips the lock once the instance exists, and the
     * second check stops two threads that both saw null from creating two instances.
     */
    public static SDKManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SDKManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SDKManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 设置游客账号次数
     *
     * @param count
     */
    public void setGuestLoginCount(int count) {
        // The key must match getGuestLoginCount character for character, which reads 0 when
        // nothing was stored.
        SPManager.getInstance(getActivity()).putInt("SDKAutoGuetsCOunt", count);
    }

    /**
     * 获取游客账号次数
     */
    public int getGuestLoginCount() {
        return SPManager.getInstance(getActivity()).getInt("SDKAutoGuetsCOunt", 0);
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public User getUser() {
        // handleLogin treats a stored user with a non-empty ticket as already signed in, and
        // pushLog reads user id and ticket from here.
        return (User) SPManager.getInstance(getActivity()).getBean("SDKDataUser");
    }

    /**
     * 设置用户信息
     *
     * @param user
     */
    public void setUser(User user) {
        // The bean is stored before the ticket is checked, so it is saved even if the check
        // throws. A null ticket raises an exception, which the catch below prints and swallows.
        // When the ticket is non-empty, the Base64 of the member type is written to a file as
        // well.
        try {
            SPManager.getInstance(getActivity()).putBean("SDKDataUser", user);
            if (user != null) {
                    if (!user.getTicket().isEmpty()) {
                        FileUtils.write2File(activity, NutsBase64.encode(user.getSdkmemberType()));
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public User getTempUser() {
        return (User) SPManager.getInstance(getActivity()).getBean("SDKDataUserTemp");
    }

    /**
     * 设置用户信息
     *
     * @param user
     */
    public void setTempUser(User user) {
        SPManager.getInstance(getActivity()).putBean("SDKDataUserTemp", user);
    }


    /**
     * Copies the current user into the separate temp slot so restoreUser can bring it back later.
     */
    public void backupUser() {
        if (getUser() != null) {
            setTempUser(getUser());
        }
    }

    /**
     * Sets the login flag and writes the saved user back through setUser, which also rewrites the
     * member-type file. With no temp user stored, nothing changes, including the login flag.
     */
    public void restoreUser() {
        if (getTempUser() != null) {
            setLogin(true);
            setUser(getTempUser());
        }
    }

    /**
     * SDK 是否已登录
     *
     * @return SDK 是否已登录
     */
    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Set login status.
     *
     * @param isLogin login or not
     */
    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * Get Status of Init Operation of SDK
     *
     * @return Status of Init Operation of SDK
     */
    public boolean isInitStatus() {
        return initStatus;
    }

    /**
     * Set Status of Init Operation of SDK.
     *
     * @param initStatus is inited or not
     */
    public void setInitStatus(boolean initStatus) {
        this.initStatus = initStatus;
    }


    /**
     * 显示 加载框
     *
     * @param activity
     */
    public void showProgress(Activity activity) {
        // An existing dialog is reused, so the "Loading..." text applies only when none exists
        // yet. setCancelable(true) lets the user dismiss it with back. Exceptions from creating or
        // showing it are printed and ignored.
        try {
            if (progressDialog == null) {
                progressDialog = NutsProgrssDialog.createProgrssDialog(activity, "Loading...");
            }
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
                progressDialog.setCancelable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示 加载框
     *
     * @param activity
     * @param message
     */
    public void showProgress(Activity activity, String message) {
        try {
            if (progressDialog == null) {
                progressDialog = NutsProgrssDialog.createProgrssDialog(activity, message);
            }
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
                progressDialog.setCancelable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消 加载框
     */
    public void hideProgress() {
        // Clearing the field means the next showProgress creates a new dialog, which is how a
        // different message takes effect.
        if (progressDialog != null && progressDialog.getWindow() != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Null, empty or unparsable responses return without calling either callback, so the caller
     * hears nothing in those cases.
     */
    public void initSDK(Activity context, final NutsInitCallback initCallback) {
        APIManager.getInstance().NutsInit(new JsonCallback() {
            @Override
            public void onSuccess(String object) {
                if (object == null) {
                    return;
                }
                if (StringUtils.isEmpty(object)) {
                    return;
                }
                SDKInit sdkInit = GsonUtils.json2Bean(object, SDKInit.class);
                if (sdkInit == null) {
                    return;
                }
                // The config values are set before setInitStatus and the callback, so code run
                // from onSuccess already sees the token. The permission check runs only after the
                // callback returns.
                if (sdkInit.getCode() == Code.SUCCESS) {
                    NutsSDKConfig.setToken(sdkInit.getData().getAccessToken());
                    NutsSDKConfig.setIsShowGoogleLogin(sdkInit.getData().isShowGoogleLogin());
                    NutsSDKConfig.setIsShowFacebookLogin(sdkInit.getData().isShowFacebookLogin());
                    /** 调试模式 */
                    if (sdkInit.getData().getDebugMark() == 1) {

                        NutsLogger.isDebug = true;
                    } else {
                        NutsLogger.isDebug = false;
                    }
                    setInitStatus(true);
                    initCallback.onSuccess();
                    // 调用申请权限
                    FileUtils.checkPermission(context);
                } else {
                    // A server-side error code and message are passed on unchanged, and the init
                    // flag stays false.
                    setInitStatus(false);
                    initCallback.onFailure(sdkInit.getCode(), sdkInit.getMessage());
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                setInitStatus(false);
                initCallback.onFailure(Code.NET_ERROR, msg);
                NutsToast.getInstance().ToastShow(NutsLangConfig.getInstance().findMessage("sdk_initial_error"), 4);
            }
        });
    }


    /**
     * 游客登陆
     */
    public void guestLogin(Activity activity, String UUID) {
        // The dialog opened here is closed by each failure path or by handleLogin on success. The
        // early returns for null, empty or unparsable responses leave it open.
        getInstance().showProgress(activity, NutsLangConfig.getInstance().findMessage("nutsplay_viewstring_signining"));

        APIManager.getInstance().NutsGuestLogin(
                new JsonCallback() {
                    @Override
                    public void onSuccess(String object) {
                        if (object == null) {
                            return;
                        }
                        if (StringUtils.isEmpty(object)) {
                            return;
                        }
                        // The raw response is logged as action 4 before it is parsed, so even a
                        // reply that cannot be parsed is recorded.
                        TrackManager.pushLog(activity, 4, object);
                        LoginBean loginBean = GsonUtils.json2Bean(object, LoginBean.class);
                        if (loginBean == null) {
                            return;
                        }
                        if (loginBean.getCode() == Code.SUCCESS && loginBean.getData() != null) {
                            // "android" is passed as both the type and the oauth value, and the
                            // device UUID as the id. The stored login callback is read now, not
                            // when the request was started.
                            requestUserInfo(activity, "android", loginBean.getData().getTicket(), UUID, "android", getLoginCallback());
                        } else {
                            getInstance().hideProgress();
                            NutsGameUtils.showServiceInfo(loginBean.getCode(), loginBean.getMessage());
                            if (getLoginCallback() != null) {
                                // The failure log is inside the callback check, so with no
                                // callback set nothing is logged.
                                getLoginCallback().onFail(loginBean.getCode(), loginBean.getMessage());
                                TrackManager.pushLog(activity, 18, "guest login fail:"+loginBean.getCode());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        if (getLoginCallback() != null) {
                            getLoginCallback().onFail(error, msg);
                            TrackManager.pushLog(activity, 18, "guest login fail:"+error + msg);
                        }
                        getInstance().hideProgress();

                    }
                }, UUID);
    }

    /**
     * 网游登陆 (账号登陆,默认注册)
     *
     * @param username
     * @param password
     */
    public void NutsLogin(final Activity activity, String username, String password) {
        // Empty credentials return without a request, callback or dialog change.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            return;
        }
        APIManager.getInstance().NutsLogin(new JsonCallback() {
            @Override
            public void onSuccess(String object) {
                if (StringUtils.isEmpty(object)) {
                    return;
                }
                LoginBean loginBean = GsonUtils.json2Bean(object, LoginBean.class);
                if (loginBean == null) {
                    return;
                }
                if (loginBean.getCode() == Code.SUCCESS) {
                    // The username and password are saved only after the server accepts them; the
                    // password goes through putSecret rather than putString.
                    SPManager.getInstance(activity).putString("LastLoginUserName", username);
                    SPManager.getInstance(activity).putSecret("LastLoginPsw", password);
                    TrackManager.pushLog(getActivity(), 11, object);
                    // The numeric user id becomes a String by concatenation with "". The type
                    // "account" selects the welcome text that includes the username.
                    handleLogin(activity, "account", loginBean.getData().getTicket(), username, loginBean.getData().getUserid() + "", getLoginCallback());
                } else {
                    // A server error code hides the dialog and shows service info but does not
                    // call the login callback; only the transport failure below does.
                    getInstance().hideProgress();
                    NutsGameUtils.showServiceInfo(loginBean.getCode(), loginBean.getMessage());
                    TrackManager.pushLog(activity, 18, "nuts login fail:"+loginBean.getCode());
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                getInstance().hideProgress();
                if (getLoginCallback() != null) {
                    getLoginCallback().onFail(error, msg);
                    TrackManager.pushLog(activity, 18, "nuts login fail:"+error + msg);
                }
            }
        }, username, password);
    }

    /**
     * 第三方登录
     */
    public void sdkLoginThirdAccount(final Activity activity, String id, final String thirdName, final String loginType, final NutsLoginCallback loginCallBack) {
        // No dialog is shown or hidden on this path. The callback passed in is used instead of the
        // stored one, and thirdName becomes the stored username.
        if (id == null || loginType == null) {
            return;
        }
        APIManager.getInstance().NutsOauthOther(new JsonCallback() {
            @Override
            public void onSuccess(String object) {
                if (object == null) {
                    return;
                }
                LoginBean loginBean = GsonUtils.json2Bean(object, LoginBean.class);
                if (loginBean == null) {
                    return;
                }
                if (loginBean.getCode() == Code.SUCCESS) {
                    TrackManager.pushLog(activity, 16, object);
                    handleLogin(activity, loginType, loginBean.getData().getTicket(), thirdName, loginBean.getData().getUserid() + "", loginCallBack);
                } else {
                    NutsGameUtils.showServiceInfo(loginBean.getCode(), loginBean.getMessage());
                    TrackManager.pushLog(activity, 18, loginType + " login fail:"+loginBean.getCode());
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                if (loginCallBack != null) {
                    loginCallBack.onFail(error, msg);
                    TrackManager.pushLog(activity, 18, loginType + " login fail:"+error + msg);
                }
            }
        }, id, loginType);
    }

    /**
     * 根据游客账号获取用户信息
     *
     * @param activity
     * @param type     there are two different login way. one is guest login. and the other one is google_facebook_firebase login.
     * @param ticket
     * @param id
     * @param oauth
     * @param callback
     */
    private void requestUserInfo(final Activity activity, final String type, final String ticket, String id, final String oauth, final NutsLoginCallback callback) {
        // On success, the account name and id from this response are passed to handleLogin along
        // with the ticket from the earlier login.
        APIManager.getInstance().getUserInfo(
                new JsonCallback() {
                    @Override
                    public void onSuccess(String object) {
                        if (object == null) {
                            return;
                        }
                        if (StringUtils.isEmpty(object)) {
                            return;
                        }
                        GuestUserBean guestUserBean = GsonUtils.json2Bean(object, GuestUserBean.class);
                        if (guestUserBean == null) {
                            return;
                        }
                        if (guestUserBean.getCode() == Code.SUCCESS) {
                            handleLogin(activity, type, ticket, guestUserBean.getData().getAccount(), guestUserBean.getData().getId() + "", callback);
                        } else {
                            // This branch calls the callback but leaves the progress dialog open;
                            // only onFailure below hides it.
                            NutsGameUtils.showServiceInfo(guestUserBean.getCode(), guestUserBean.getMessage());
                            if (callback != null) {
                                callback.onFail(guestUserBean.getCode(), guestUserBean.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        getInstance().hideProgress();
                        if (callback != null) {
                            callback.onFail(error, msg);
                            TrackManager.pushLog(activity, 18, oauth + " requestUserInfo fail:"+error + msg);
                        }
                    }
                }, ticket, id, oauth);
    }

    /**
     * 处理登录
     *
     * @param type     there are two different login way. one is guest login. and the other one is google_facebook_firebase login.
     * @param ticket
     * @param username
     * @param id
     */
    public void handleLogin(Activity activity, final String type, final String ticket, String username, String id, final NutsLoginCallback callback) {
        // The welcome text is chosen by case-insensitive type. For example, "ACCOUNT" with
        // username "bob" gives the "welcom" message followed by "bob", and any unlisted type gives
        // "nutsgood".
        if (type == null) return;
        String welcomeMessage;
        if (type.equalsIgnoreCase("android")) {
            welcomeMessage = NutsLangConfig.getInstance().findMessage("welcom_guest");
        } else if (type.equalsIgnoreCase("facebook")) {
            welcomeMessage = NutsLangConfig.getInstance().findMessage("welcomfacebook");
        } else if (type.equalsIgnoreCase("google")) {
            welcomeMessage = NutsLangConfig.getInstance().findMessage("welcom");
        } else if (type.equalsIgnoreCase("account")) {
            welcomeMessage = NutsLangConfig.getInstance().findMessage("welcom") + username;
        } else {
            welcomeMessage = NutsLangConfig.getInstance().findMessage("nutsgood");
        }
        // If a user with a ticket is already stored, the call only closes the dialog and the login
        // activity. The new ticket is not saved, and the callback is not called.
        if (SDKManager.getInstance().getUser() != null && !StringUtils.isEmpty(SDKManager.getInstance().getUser().getTicket())) {
            hideProgress();
            finishActivity(activity);
            return;
        }

        // The member type is written to the file here as well as inside setUser, which writes it
        // again because the ticket is normally non-empty.
        FileUtils.write2File(activity, NutsBase64.encode(type));
        User loginUser = new User();
        loginUser.setTicket(ticket);
        loginUser.setSdkmemberType(type);
        loginUser.setUserName(username);
        loginUser.setUserId(id);
        SDKManager.getInstance().setUser(loginUser);

        //使用统计工具进行自动统计登录

        TrackManager.getInstance().loginTracking(activity, loginUser);

        // These two keys are what the game receives through onSuccess.
        Bundle bundle = new Bundle();
        bundle.putString("NUTS_USER_TYPE", type);
        bundle.putString("NUTS_USER_TICKET", ticket);
        if (callback != null) {
            TrackManager.pushLog(activity, 5, ticket);
            callback.onSuccess(bundle);
        }
        // The flag is set after callback.onSuccess returns, so isLogin() called inside the
        // callback still returns false.
        SDKManager.getInstance().setLogin(true);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. The one-second delay keeps the dialog up until the toast and the finish.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                hideProgress();
                NutsToast.getInstance().ToastShow(welcomeMessage, 2);
                finishActivity(activity);
            }
        }, 1000);
    }

    /**
     * 处理自动登录
     *
     * @param activity
     * @param loginUser
     * @param loginCallBack
     */
    public void handleLoginAutoLogin(final Activity activity, final User loginUser, final NutsLoginCallback loginCallBack) {
        // The user is stored before the member-type check, so a user with a null type is saved but
        // not logged in.
        if (loginUser == null) return;
        SDKManager.getInstance().setUser(loginUser);

        if (loginUser.getSdkmemberType() == null) return;

        String username = "";
        // Guest names ending in "android" are left out of the greeting. For example,
        // "abc123android" gives an empty name, while "bob" is kept.
        if (!loginUser.getUserName().endsWith("android")) {
            username = loginUser.getUserName();
        }

        if (loginUser.getSdkmemberType().equalsIgnoreCase("android")) {
            autoLoginMessage = NutsLangConfig.getInstance().findMessage("welcom_guest");
        } else if (loginUser.getSdkmemberType().equalsIgnoreCase("facebook")) {
            autoLoginMessage = NutsLangConfig.getInstance().findMessage("welcomfacebook") + NutsLangConfig.getInstance().findMessage("comenuts");
        } else if (loginUser.getSdkmemberType().equalsIgnoreCase("google")) {
            autoLoginMessage = NutsLangConfig.getInstance().findMessage("welcom") + NutsLangConfig.getInstance().findMessage("comenuts");
        } else if (loginUser.getSdkmemberType().equalsIgnoreCase("account")) {
            autoLoginMessage = NutsLangConfig.getInstance().findMessage("welcom") + username + NutsLangConfig.getInstance().findMessage("comenuts");
        } else {
            autoLoginMessage = NutsLangConfig.getInstance().findMessage("nutsgood");
        }
        // Tracking runs at once, but unlike handleLogin the callback waits for the 1500 ms delay.
        TrackManager.getInstance().loginTracking(activity, loginUser);

        final Bundle bundle = new Bundle();
        bundle.putString("NUTS_USER_TYPE", loginUser.getSdkmemberType());
        bundle.putString("NUTS_USER_TICKET", loginUser.getTicket());

        // Here the flag is set before the callback, so the game sees isLogin() true when onSuccess
        // runs.
        SDKManager.getInstance().setLogin(true);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                hideProgress();
                NutsToast.getInstance().ToastShow(autoLoginMessage, 2);
                if (loginCallBack != null) {
                    loginCallBack.onSuccess(bundle);
                    TrackManager.pushLog(activity, 3, loginUser.getTicket());
                }
            }
        }, 1500);
    }

    /**
     * Only NutsLoginActivity is closed, so calling this with the game's own activity does nothing.
     */
    private void finishActivity(Activity activity) {
        if (activity == null) return;
        if (activity instanceof NutsLoginActivity) {
            activity.finish();
        }
    }

    /**
     * Runs from onResume after init and from TrackManager on every login and registration, always
     * with the "inapp" type.
     */
    public void checkPay(Activity activity) {
        GooglePayManager.getInstance().checkPay(activity, "inapp");
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers empty results: neither a grant nor a refusal.
        if (grantResults.length == 0) {
            return;
        }
        // Only the first result is checked, so a request for several permissions is decided by the
        // first one.
        switch (requestCode) {
            // first permission request
            case NutsConstant.permission_request_code:
                // 权限允许
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtils.d(TAG, "首次申请权限同意");
                } else {
                    LogUtils.d(TAG, "首次申请权限拒绝");
                    // The stored count plus one decides which dialog appears. A stored 0 gives 1
                    // and the again-dialog; a stored 1 gives 2 and the third dialog. The new count
                    // is saved after the dialog is shown.
                    int denyNum = SPManager.getInstance(activity).getInt("key_permission_deny_two", 0) + 1;// 记录拒绝的次数
                    if (denyNum >= 2) {
                        new AskPermissionThirdDialog.Builder(activity).create().show();
                    } else {
                        new AskPermissionAgainDialog.Builder(activity).create().show();
                    }
                    SPManager.getInstance(activity).putInt("key_permission_deny_two", denyNum);
                }
                break;
            // repeated permission request
            case NutsConstant.permission_request_code_2:
                // 权限允许
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtils.d(TAG, "再次申请权限同意");
                } else {
                    LogUtils.d(TAG, "再次申请权限拒绝");
                    // A refusal of the repeated request always shows the third dialog and raises
                    // the same counter, so both request codes add to one denial count.
                    new AskPermissionThirdDialog.Builder(activity).create().show();
                    int denyTwoTime = SPManager.getInstance(activity).getInt("key_permission_deny_two", 0);
                    SPManager.getInstance(activity).putInt("key_permission_deny_two", ++denyTwoTime);
                }
                break;

        }
    }

    public void onResume(Activity activity) {
        System.out.println("重新返回游戏onResume()");
        // Before a successful init nothing is checked on resume, because the SDK's config and
        // token are not yet set.
        if (!isInitStatus()) {
            return;
        }
        checkPay(activity);
    }


}
